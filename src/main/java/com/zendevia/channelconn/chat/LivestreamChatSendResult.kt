package com.zendevia.channelconn.chat

/**
 * The outcome of sending a chat message to a livestream's channel.
 */
sealed interface LivestreamChatSendResult {
    object Success : LivestreamChatSendResult

    sealed interface Failure : LivestreamChatSendResult {
        object NoConnection : Failure

        data class UnknownError(val cause: String) : Failure
    }
}
