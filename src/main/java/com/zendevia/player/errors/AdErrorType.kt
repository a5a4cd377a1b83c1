package com.zendevia.player.errors

/**
 * Whether an ad failed while loading or while playing.
 */
enum class AdErrorType {
    LOAD,
    PLAY
}
