/*
 * The chat of a page: sending, whether chat is enabled, and streams of messages and pins. Each
 * stream is paired with a reset flow, which in a replay replaces the list or the pin after a seek.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain

import kotlinx.coroutines.flow.Flow

internal interface ChatMessagesRepository {
    suspend fun sendChatMessage(message: String): SendChatMessageResult

    val chatEnabledFlow: Flow<Boolean>

    val chatMessagesReset: Flow<List<ChatMessage>?>

    val chatMessagesFlow: Flow<ChatMessage>

    val pinMessageFlow: Flow<PinMessage>

    val pinMessageReset: Flow<PinMessage>
}
