package com.zendevia.storyblock

/**
 * Receives the feed load states of a story block.
 */
fun interface FeedLoadListener {
    fun onFeedLoadStateChanged(state: FeedLoadState)
}
