/*
 * Closed set of states reported to StateListener: Playing and Paused carry the position, and Ended
 * carries the repeat mode.
 */
package com.zendevia.player.common

sealed interface PlayerState {
    object Idle : PlayerState
    object Buffering : PlayerState
    object Ready : PlayerState
    object Prepared : PlayerState
    data class Playing(
        val currentPosition: Long
    ) : PlayerState

    data class Paused(
        val currentPosition: Long
    ) : PlayerState
    data class Ended(val repeatMode: RepeatMode) : PlayerState
}
