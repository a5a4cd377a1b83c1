/*
 * Loads pager elements: a first chunk from an index, then one at a time.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.common.feed.FeedElement

internal interface LazyLoader {
    suspend fun firstChunk(startingFromIndex: Int): List<FeedElement>

    suspend fun nextFeedElement(): FeedElement?
}
