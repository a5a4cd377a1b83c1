/*
 * A live ChatMessagesRepository built on the chat and pin-message data sources. The chat-enabled
 * state is the chat source's flow. Chat and pin events are made cancellable, so each emission
 * checks for cancellation, and are then wrapped in ChatMessagesFlow and PinMessageFlow.
 * PinMessageFlow calls back into mapToPinMessage for every event. Sending a message turns the data
 * source's result into a domain result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.cancellable

internal class ChatMessagesRepositoryLiveImpl(
    private val livestreamChatDataSource: LivestreamChatDataSource,
    livestreamPinMessageDataSource: LivestreamPinMessageDataSource
) : ChatMessagesRepository {
    override val chatEnabledFlow = livestreamChatDataSource.chatEnabledFlow
    override val chatMessagesFlow = ChatMessagesFlow(livestreamChatDataSource.chatEventFlow.cancellable())
    override val chatMessagesReset = SingleEventFlow<List<ChatMessage>?>()

    override val pinMessageFlow = PinMessageFlow(livestreamPinMessageDataSource.pinMessageEventFlow.cancellable(), this)
    override val pinMessageReset = SingleEventFlow<PinMessage>()

    override suspend fun sendChatMessage(message: String): SendChatMessageResult {
        // Only an empty string is rejected here; a message such as " " still goes to the data
        // source.
        if (message.isEmpty()) return SendChatMessageResult.Failed.EmptyChatMessageError
        // This when is used as an expression, so it must cover every result type; both failure
        // kinds become ConnectionError.
        return when (livestreamChatDataSource.sendChatMessage(message)) {
            LivestreamChatSendResult.Success -> SendChatMessageResult.Success
            is LivestreamChatSendResult.Failure.NoConnection,
            is LivestreamChatSendResult.Failure.UnknownError -> SendChatMessageResult.Failed.ConnectionError
        }
    }

    /**
     * A reset event is unwrapped to the pin event it carries, so a reset and a plain event with
     * the same content give the same PinMessage. It is internal so that PinMessageCollector can
     * call it.
     */
    internal fun mapToPinMessage(event: LivestreamPinMessageEvent): PinMessage {
        val pinMessageEvent = when (event) {
            is LivestreamPinMessageEvent.PinMessageEvent -> event
            is LivestreamPinMessageEvent.ResetEvent -> event.messageEvent
        }
        return pinMessageEvent.toPinMessage()
    }

    private fun LivestreamPinMessageEvent.PinMessageEvent.toPinMessage(): PinMessage {
        return when (this) {
            is LivestreamPinMessageEvent.PinMessageEvent.Pinned -> PinMessage.Pinned(text)
            is LivestreamPinMessageEvent.PinMessageEvent.Unpinned -> PinMessage.Unpinned
        }
    }
}
