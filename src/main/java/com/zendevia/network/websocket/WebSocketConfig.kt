package com.zendevia.network.websocket

/**
 * Where the socket connects, and whether it logs its traffic.
 */
data class WebSocketConfig(
    val webSocketBaseUrl: String,
    val isDebug: Boolean = false,
)
