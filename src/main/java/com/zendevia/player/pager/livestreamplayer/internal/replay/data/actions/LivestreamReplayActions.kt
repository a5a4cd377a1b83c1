/*
 * A parsed replay actions response, with its entries and an optional since value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal data class LivestreamReplayActions(
    val entries: List<LivestreamReplayAction>,
    val since: Double?,
)
