package com.zendevia.channelconn.product

import kotlinx.coroutines.flow.Flow

/**
 * The products of a livestream channel, and which of them are highlighted or sold out.
 */
interface LivestreamProductDataSource {
    val productDisableEventFlow: Flow<LivestreamProductDisableEvent>

    val productHighlightEventFlow: Flow<LivestreamProductHighlightEvent>

    val productsFlow: Flow<List<LivestreamProduct>>
}
