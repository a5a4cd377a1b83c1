package com.zendevia.videofeed

/**
 * Feed states that can be received from [FeedViewStateListener] that are fired whenever the
 * state of the feed view changes.
 */
sealed interface FeedViewState {
    /**
     * Feed is loading
     */
    object Loading : FeedViewState

    /**
     * Feed is loaded successfully
     */
    object LoadData : FeedViewState

    /**
     * Error has occurred with the message [message]
     * @param message - error message
     */
    data class Error(val message: String) : FeedViewState

    /**
     * Feed is loaded and empty
     */
    object EmptyFeed : FeedViewState

    /**
     * Feed is loaded and reached the end
     */
    object EndOfFeed : FeedViewState
}
