/*
 * A cold Flow of ChatMessage: each collect call collects the source again through a new
 * ChatMessageCollector, and the source's errors and cancellation pass straight through.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatMessagesFlow(private val source: Flow<LivestreamChatMessage>) : Flow<ChatMessage> {
    override suspend fun collect(collector: FlowCollector<ChatMessage>) {
        source.collect(ChatMessageCollector(collector))
    }
}
