/*
 * Outcome of disconnecting: success, or failure when there is no connection.
 */
package com.zendevia.network.websocket

sealed interface WebSocketDisconnectResult {
    object Success : WebSocketDisconnectResult

    sealed interface Failure : WebSocketDisconnectResult {
        object NoConnection : Failure
    }
}
