package com.zendevia.channelconn.chat

import com.zendevia.common.livestream.LivestreamChatMessage
import kotlinx.coroutines.flow.Flow

/**
 * The chat of a livestream channel: whether it is enabled, its messages, and sending one.
 */
interface LivestreamChatDataSource {
    val chatEnabledFlow: Flow<Boolean>

    val chatEventFlow: Flow<LivestreamChatMessage>

    suspend fun sendChatMessage(message: String): LivestreamChatSendResult
}
