package com.zendevia.channelconn.streamer

import kotlinx.coroutines.flow.Flow

/**
 * The hosts joining, updating and leaving a multi-host livestream channel.
 */
interface LivestreamStreamerDataSource {
    val streamerEventFlow: Flow<LivestreamStreamerEvent?>
}
