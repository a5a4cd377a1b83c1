/*
 * Outcome of updating the payload: success, or failure when there is no connection.
 */
package com.zendevia.network.websocket

sealed interface WebSocketUpdatePayloadResult {
    object Success : WebSocketUpdatePayloadResult

    sealed interface Failure : WebSocketUpdatePayloadResult {
        object NoConnection : Failure
    }
}
