package com.zendevia.common.livestream

/**
 * A product named by a livestream event (highlighted or sold out), by its id.
 */
data class LivestreamProduct(val id: String)
