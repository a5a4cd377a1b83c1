/*
 * Replay event: either a reset carrying prior items, or one new item.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain

internal sealed interface ReplayEvent<T> {

    data class ResetEvent<T>(val previousData: List<T>) : ReplayEvent<T>
    data class NewEvent<T>(val data: T) : ReplayEvent<T>
}
