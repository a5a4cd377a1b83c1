package com.zendevia.feed

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.flow.StateFlow

/**
 * Feed repository.
 */
internal interface FeedRepository {

    /**
     * Get current feed element index.
     */
    fun getCurrentFeedElementIndex(): StateFlow<Int>

    /**
     * Get current feed element.
     */
    fun getCurrentFeedElement(fromStart: Boolean = false): FeedElement?

    /**
     * Get feed element at index.
     * @param index index of feed element.
     * @return [FeedElement] or null if not found.
     */
    fun getFeedElementAtIndex(index: Int): FeedElement?

    /**
     * Get feed elements
     */
    val feedElements: StateFlow<List<FeedElement>>

    /**
     * Get feed elements async.
     */
    suspend fun getFeedElements(): FeedResult

    /**
     * Tells whether an element follows the current one in the loaded feed.
     */
    fun currentFeedElementHasNext(): Boolean

    /**
     * Tells whether an element precedes the current one in the loaded feed.
     */
    fun currentFeedElementHasPrevious(): Boolean

    /**
     * Get more feed elements async.
     */
    suspend fun getMoreFeedElements(): FeedResult

    /**
     * Clear feed data
     */
    fun clearData()

    /**
     * Moves the current position to the given element; the index is found from the element itself.
     */
    fun setCurrentFeedElementIndex(element: FeedElement)

    /**
     * Returns the position of the element in the current feed list.
     */
    fun getFeedElementIndex(element: FeedElement): Int

    /**
     * Applies a livestream status change, with an optional replay, to the element with this
     * livestream id.
     */
    fun updateLivestreamStatus(livestreamId: String, status: LivestreamStatus, replay: LivestreamReplay?)

    /**
     * Replaces the multihost provider payload of the element with this livestream id.
     */
    fun updateLivestreamPayload(livestreamId: String, payload: MultihostLivestreamProviderPayload)
}
