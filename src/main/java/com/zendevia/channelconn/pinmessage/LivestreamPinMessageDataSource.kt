package com.zendevia.channelconn.pinmessage

import kotlinx.coroutines.flow.Flow

/**
 * The pinned chat message of a livestream channel.
 */
interface LivestreamPinMessageDataSource {
    val pinMessageEventFlow: Flow<LivestreamPinMessageEvent>
}
