/*
 * Outcome of one messages request: either a parsed page, or a failure whose cause may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

internal sealed interface LivestreamReplayMessagesApiResult {

    class Success(
        val messages: LivestreamChatMessages
    ) : LivestreamReplayMessagesApiResult

    class Failed(
        val throwable: Throwable?
    ) : LivestreamReplayMessagesApiResult
}
