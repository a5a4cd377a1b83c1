package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.chat.data

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * The chat of a replay: the recorded messages as the playback position reaches them (a seek
 * resets the list to every message up to the new position, in time order) and the pinned
 * message from the recorded pin and unpin actions. Nothing can be sent to a replay.
 */
internal class ChatMessagesRepositoryReplayImpl(
    livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository,
    livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
) : ChatMessagesRepository {

    override val chatEnabledFlow: Flow<Boolean> = flowOf(true)

    override val chatMessagesReset: Flow<List<ChatMessage>?> =
        livestreamReplayMessagesRepository.messagesFlow
            .filterIsInstance<ReplayEvent.ResetEvent<LivestreamChatMessage>>()
            .map { reset -> reset.previousData.map { it.toChatMessage() } }

    override val chatMessagesFlow: Flow<ChatMessage> =
        livestreamReplayMessagesRepository.messagesFlow
            .filterIsInstance<ReplayEvent.NewEvent<LivestreamChatMessage>>()
            .map { it.data.toChatMessage() }

    override val pinMessageFlow: Flow<PinMessage> =
        livestreamReplayActionsRepository.actionsFlow
            .filterIsInstance<ReplayEvent.NewEvent<LivestreamReplayAction>>()
            .mapNotNull { it.data.toPinMessage() }

    /**
     * After a seek the pin state is the one of the last pin or unpin action before the new
     * position, or nothing pinned.
     */
    override val pinMessageReset: Flow<PinMessage> =
        livestreamReplayActionsRepository.actionsFlow
            .filterIsInstance<ReplayEvent.ResetEvent<LivestreamReplayAction>>()
            .map { reset ->
                reset.previousData.sortedBy { it.elapsedTime }.lastNotNullOf { it.toPinMessage() } ?: PinMessage.Unpinned
            }

    override suspend fun sendChatMessage(message: String): SendChatMessageResult =
        SendChatMessageResult.Failed.ConnectionError

    private fun LivestreamChatMessage.toChatMessage(): ChatMessage = ChatMessage(
        id = id,
        elapsedTime = elapsedTime,
        username = username,
        userType = ChatUserType.from(userType),
        messageText = text
    )

    private fun LivestreamReplayAction.toPinMessage(): PinMessage? = when (this) {
        is LivestreamReplayAction.PinMessage -> PinMessage.Pinned(messageText)
        is LivestreamReplayAction.UnpinMessage -> PinMessage.Unpinned
        else -> null
    }

    private fun <T, R : Any> List<T>.lastNotNullOf(transform: (T) -> R?): R? =
        asReversed().firstNotNullOfOrNull(transform)
}
