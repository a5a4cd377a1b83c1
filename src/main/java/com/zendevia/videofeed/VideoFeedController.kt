package com.zendevia.videofeed

import com.zendevia.error.FwErrorListener

/**
 * What a host can do with a feed view.
 */
interface VideoFeedController {
    /** Loads the feed again from its first page. */
    fun refresh()

    fun setOnErrorListener(listener: FwErrorListener)

    fun setOnFeedItemClickListener(feedItemClickListener: FeedItemClickListener)

    fun setOnFeedViewStateListener(feedViewStateListener: FeedViewStateListener)
}
