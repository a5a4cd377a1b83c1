/*
 * Turns a collector of domain ChatMessage values into a collector of LivestreamChatMessage. Each
 * incoming item is mapped field by field and passed downstream in arrival order. ChatMessagesFlow
 * wraps every downstream collector in one of these.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import kotlinx.coroutines.flow.FlowCollector

internal class ChatMessageCollector(private val collector: FlowCollector<ChatMessage>) :
    FlowCollector<LivestreamChatMessage> {

    override suspend fun emit(value: LivestreamChatMessage) {
        val chatMessage = ChatMessage(
            id = value.id,
            elapsedTime = value.elapsedTime,
            username = value.username,
            userType = ChatUserType.from(value.userType),
            messageText = value.text
        )
        collector.emit(chatMessage)
    }
}
