package com.zendevia.channelconn

/**
 * The outcome of leaving a livestream's channel.
 */
sealed interface LivestreamWebSocketDisconnectResult {
    object Success : LivestreamWebSocketDisconnectResult

    sealed interface Failure : LivestreamWebSocketDisconnectResult {
        object NoConnection : Failure
    }
}
