/*
 * Connects and disconnects a web socket, updates its payload, sends messages and exposes incoming
 * ones as a Flow; each operation returns a result type.
 */
package com.zendevia.network.websocket

import kotlinx.coroutines.flow.Flow

interface WebSocketClient {

    fun updatePayload(payload: Map<String, Any>): WebSocketUpdatePayloadResult

    suspend fun connect(payload: Map<String, Any>?): WebSocketConnectResult

    fun disconnect(): WebSocketDisconnectResult

    suspend fun sendMessage(message: WebSocketMessage): WebSocketSendMessageResult

    val messagesFlow: Flow<WebSocketMessage>
}
