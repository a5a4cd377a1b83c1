/*
 * Internal flags for which corners to round, each true by default, with no radius.
 */
package com.zendevia.imageloading

internal data class RoundedCorner(
    val roundTopLeftCorner: Boolean = true,
    val roundTopRightCorner: Boolean = true,
    val roundBottomRightCorner: Boolean = true,
    val roundBottomLeftCorner: Boolean = true
)
