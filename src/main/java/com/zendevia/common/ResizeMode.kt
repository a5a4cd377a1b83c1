/*
 * Two resize choices, FIT and ZOOM; a when over them must cover both.
 */
package com.zendevia.common

enum class ResizeMode {
    FIT,
    ZOOM,
}
