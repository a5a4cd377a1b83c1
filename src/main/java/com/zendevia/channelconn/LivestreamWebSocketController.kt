package com.zendevia.channelconn

/**
 * Joins and leaves the channel of one livestream; while joined, the livestream's data sources
 * receive its events.
 */
interface LivestreamWebSocketController {
    suspend fun connect(): LivestreamWebSocketConnectResult

    fun disconnect(): LivestreamWebSocketDisconnectResult
}
