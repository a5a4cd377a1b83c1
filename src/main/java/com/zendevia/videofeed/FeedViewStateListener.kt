package com.zendevia.videofeed

/**
 * Receives the load states of a feed view.
 */
fun interface FeedViewStateListener {
    fun onLoadStateChanged(state: FeedViewState)
}
