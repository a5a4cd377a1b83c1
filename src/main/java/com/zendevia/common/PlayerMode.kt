package com.zendevia.common

/**
 * How the full-screen player lays a video out: fitted inside the screen, or filling it.
 */
enum class PlayerMode {
    FIT_MODE,
    FULL_BLEED_MODE,
}
