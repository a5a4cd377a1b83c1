package com.zendevia.livestream

/**
 * Configuration data class for multihost livestream settings.
 *
 * Holds the app id and the layout configurations keyed by an integer.
 */
data class MultihostLivestreamSettings(
    val appId: String,
    val layouts: Map<Int, List<MultihostLivestreamLayout>>,
)
