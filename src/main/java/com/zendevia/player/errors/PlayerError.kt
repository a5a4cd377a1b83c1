package com.zendevia.player.errors

/**
 * A playback failure as a player reports it: the player's error code, its message and the cause,
 * when one is known.
 */
data class PlayerError(
    val code: Int,
    val message: String,
    val throwable: Throwable?
)
