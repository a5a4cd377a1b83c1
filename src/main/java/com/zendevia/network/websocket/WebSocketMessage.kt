package com.zendevia.network.websocket

/**
 * One message on a channel: its event, its payload and, for replies, the reply status.
 */
data class WebSocketMessage(
    val eventType: String,
    val payload: Map<String, Any?>,
    val statusText: String? = null,
)
