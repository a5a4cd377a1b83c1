/*
 * Callback for a closed web socket; as a fun interface it can be written as a lambda.
 */
package com.zendevia.network.websocket.internal.connector

fun interface WebSocketCloseListener {
    fun onWebSocketClosed()
}
