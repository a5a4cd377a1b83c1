/*
 * Models a connection attempt's outcome: Connected carries the live Phoenix socket, Failed carries
 * a WebSocketError describing why.
 */
package com.zendevia.network.websocket.internal.connector

import com.zendevia.network.websocket.WebSocketError
import org.phoenixframework.Socket

sealed interface WebSocketConnectionResponse {
    data class Connected(
        val socket: Socket,
    ) : WebSocketConnectionResponse

    data class Failed(
        val error: WebSocketError,
    ) : WebSocketConnectionResponse
}
