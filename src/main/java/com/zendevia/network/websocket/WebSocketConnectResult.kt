/*
 * Outcome of connecting: success, an existing connection, or failure by timeout or by an error
 * with WebSocketError details.
 */
package com.zendevia.network.websocket

sealed interface WebSocketConnectResult {
    object Success : WebSocketConnectResult

    object AlreadyConnected : WebSocketConnectResult

    sealed interface Failure : WebSocketConnectResult {
        object ConnectionTimeout : Failure

        data class ConnectionError(val error: WebSocketError) : Failure
    }
}
