package com.zendevia.channelconn.viewercount

import kotlinx.coroutines.flow.Flow

/**
 * The viewer count of a livestream channel, and whether it is shown.
 */
interface LivestreamViewerCountDataSource {
    val viewerCountEnabledFlow: Flow<Boolean>

    val viewerCountEventFlow: Flow<LivestreamViewerCountEvent?>
}
