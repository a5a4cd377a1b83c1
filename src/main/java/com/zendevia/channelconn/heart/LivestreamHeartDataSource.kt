package com.zendevia.channelconn.heart

import kotlinx.coroutines.flow.Flow

/**
 * The hearts sent to a livestream channel, and sending one.
 */
interface LivestreamHeartDataSource {
    val heartEventFlow: Flow<LivestreamHeartEvent?>

    suspend fun sendHeart(): LivestreamHeartSendResult
}
