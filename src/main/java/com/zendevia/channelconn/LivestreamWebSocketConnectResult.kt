/*
 * Both levels are sealed, so a when over a result can cover Success and the three failures
 * exhaustively.
 */
package com.zendevia.channelconn

/**
 * The outcome of joining a livestream's channel.
 */
sealed interface LivestreamWebSocketConnectResult {
    object Success : LivestreamWebSocketConnectResult

    sealed interface Failure : LivestreamWebSocketConnectResult {
        object ConnectionTimeout : Failure

        object UnknownConnectionError : Failure

        /**
         * The cause is nullable, so a rejection may arrive without a reason.
         */
        data class ConnectionRejected(val cause: String?) : Failure
    }
}
