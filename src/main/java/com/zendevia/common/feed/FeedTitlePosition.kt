package com.zendevia.common.feed

/**
 * Where a thumbnail's title sits: under the thumbnail, or over it.
 */
enum class FeedTitlePosition {
    STACKED,
    NESTED,
}
