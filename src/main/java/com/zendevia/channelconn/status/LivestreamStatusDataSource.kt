package com.zendevia.channelconn.status

import kotlinx.coroutines.flow.Flow

/**
 * The status changes of a livestream channel.
 */
interface LivestreamStatusDataSource {
    val statusEventFlow: Flow<LivestreamStatusEvent>
}
