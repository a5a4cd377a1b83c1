package com.zendevia.storyblock

/**
 * Feed load states of a story block.
 */
sealed interface FeedLoadState {
    object Loading : FeedLoadState

    object FeedLoaded : FeedLoadState

    object EmptyFeed : FeedLoadState
}
