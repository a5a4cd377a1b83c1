/*
 * Details of a socket failure, optionally with the exception and the response body.
 */
package com.zendevia.network.websocket

data class WebSocketError(
    val eventType: String?,
    val statusText: String?,
    val refId: String?,
    val payload: Map<String, Any?>,
    val exception: Throwable? = null,
    val responseBody: String? = null,
)
