/*
 * The outcome of a replay actions fetch, either the parsed actions or a possibly null throwable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

internal sealed interface LivestreamReplayActionsApiResult {
    class Success(val actions: LivestreamReplayActions) : LivestreamReplayActionsApiResult
    class Failed(val throwable: Throwable?) : LivestreamReplayActionsApiResult
}
