/*
 * Builds the pager's item list by walking the repository's regular feed elements and inserting ads
 * between or before them according to the current ad settings. firstChunk positions the cursor and
 * returns the opening list, and each later nextFeedElement call advances the cursor, fetching more
 * elements from the repository when the cursor nears the end. Two counters are shared by every
 * path: the cursor into the regular feed, and how many regular elements were handed out since the
 * last ad. Ads are inserted once that count reaches the offset, and after the first ad they are
 * inserted at the interval instead.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class DefaultLazyLoader(
    private val firstNextItemSize: Int,
    private val feedRepository: FeedRepository,
    private val adsRepository: AdsRepository,
    private val adSettingsRepository: AdSettingsRepository,
) : LazyLoader {

    private val mutex = Mutex()
    /**
     * Chooses between the offset and the interval in interval(); it is set only when an ad was
     * actually created.
     */
    private val firstAdWasInserted = AtomicBoolean(false)
    /**
     * Index into the regular feed of the last element handed out; -1 before firstChunk runs.
     */
    private val currentIndex = AtomicInteger(-1)

    /**
     * Every item returned by nextFeedElement, ads included; only its non-ad items are used, for
     * duplicate detection.
     */
    private val entireFeed = mutableListOf<FeedElement>()

    private val getRegularFeeds: List<FeedElement>
        get() = feedRepository.feedElements.value

    /**
     * Number of regular elements handed out since the last ad, compared with interval() in
     * shouldInsertAd.
     */
    private val lastRegularElementsInserted = AtomicInteger(-1)

    private val getCurrent: FeedElement?
        get() = getRegularFeeds.getOrNull(currentIndex.get())
    /**
     * Reading this property has side effects: each access advances the cursor and the since-ad
     * count, so it must be read exactly once per regular element handed out.
     */
    private val getNext: FeedElement?
        get() {
            lastRegularElementsInserted.incrementAndGet()
            return getRegularFeeds.getOrNull(currentIndex.incrementAndGet())
        }

    private suspend fun adSettings(): InVideoPagerAdSettings? =
        adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings

    private suspend fun interval(): Int =
        if (!firstAdWasInserted.get()) {
            // use offset
            adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings?.offset ?: 0
        } else {
            // use interval
            adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings?.interval ?: 0
        }

    /**
     * Asks the repository for more elements until a page brings something new, the feed ends, or
     * an error occurs. It returns true only on EndOfFeed; an error returns false, so the caller
     * still tries to hand out an item.
     */
    private suspend fun fetchMoreFeedElements(): Boolean {
        var thereIsNoMoreFeeds = false
        var thereIsMoreFeeds: Boolean
        do {
            val result = feedRepository.getMoreFeedElements()
            val newElements = when (result) {
                is FeedResult.EndOfFeed -> {
                    thereIsNoMoreFeeds = true
                    thereIsMoreFeeds = false
                    emptyList()
                }

                is FeedResult.Success -> {
                    thereIsMoreFeeds = true
                    // A Success page with no unseen elements repeats the loop and requests another
                    // page.
                    val newElements = notRepeatedFeedElements()
                    if (newElements.isNotEmpty()) {
                        thereIsMoreFeeds = false
                    }
                    newElements
                }

                is FeedResult.Error -> {
                    thereIsMoreFeeds = false
                    emptyList()
                }
            }
        } while (thereIsMoreFeeds)
        return thereIsNoMoreFeeds
    }

    override suspend fun firstChunk(startingFromIndex: Int): List<FeedElement> {
        // An out-of-range start yields an empty list without touching the cursor.
        if (startingFromIndex < 0 || startingFromIndex >= getRegularFeeds.size) return emptyList()
        currentIndex.set(startingFromIndex)
        // Elements before the start are returned as they are, with no ads between them.
        val firstRegularVideos = getRegularFeeds.subList(0, startingFromIndex)
        val firstItem = originalFeedElement()
        val nextItems = mutableListOf<FeedElement>()

        // Null results are skipped, so the list may hold fewer than firstNextItemSize extra items.
        for (i in 1..firstNextItemSize) {
            nextFeedElement()?.let { nextItems.add(it) }
        }
        return (firstRegularVideos + listOfNotNull(firstItem) + nextItems).toList()
    }

    override suspend fun nextFeedElement(): FeedElement? = mutex.withLock {
        // Example: with 20 regular elements and the cursor at 15, 15 + 5 >= 20, so more elements
        // are fetched first.
        val thereIsNoMoreFeeds = if (currentIndex.get() + LOAD_MORE_THRESHOLD >= getRegularFeeds.size) {
            fetchMoreFeedElements()
        } else {
            false
        }
        // Returns null only when the feed has ended and the cursor sits on the last regular
        // element.
        if (thereIsNoMoreFeeds && currentIndex.get() >= getRegularFeeds.lastIndex) {
            return null
        }

        val nextItem = when (val settings = adSettings()) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> nextFeedElement(settings)
            is InVideoPagerAdSettings.Interstitial.Ima -> nextFeedElement(settings)
            is InVideoPagerAdSettings.PreRollIma -> {
                val interstitial = settings.interstitialAdSettings
                if (interstitial == null) {
                    getNext
                } else {
                    // A null from the interstitial path, when there is no next regular element,
                    // falls back to getNext.
                    nextFeedElement(interstitial) ?: getNext
                }
            }
            null -> getNext
        }

        if (nextItem != null) {
            entireFeed.add(nextItem)
        }

        return nextItem
    }

    private suspend fun nextFeedElement(settings: InVideoPagerAdSettings.Interstitial): FeedElement? {
        when (settings) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> {
                if (!shouldInsertAd()) return getNext
                val ad = adsRepository.createBetweenVideoAdFrom(settings.adTag)
                return if (ad == null) {
                    getNext
                } else {
                    lastRegularElementsInserted.set(0)
                    firstAdWasInserted.set(true)
                    ad
                }
            }

            is InVideoPagerAdSettings.Interstitial.Ima -> {
                if (!shouldInsertAd()) return getNext
                // Peeks at the next regular element without moving the cursor.
                val currentRegularVideo = getRegularFeeds.getOrNull(currentIndex.get() + 1) ?: return null
                if (currentRegularVideo !is Video) return getNext
                val ad = adsRepository.createBeforeVideoAdFrom(currentRegularVideo)
                return if (ad == null) {
                    getNext
                } else {
                    lastRegularElementsInserted.set(0)
                    firstAdWasInserted.set(true)
                    // The ad is built from the next video, so the cursor moves past that video.
                    currentIndex.incrementAndGet()
                    ad
                }
            }
        }
    }

    private suspend fun originalFeedElement(): FeedElement? =
        if (adSettings() is InVideoPagerAdSettings.PreRollIma) {
            // When no pre-roll ad can be built, the current element itself is used and counted
            // toward the offset.
            val preRollItem = getCurrent?.let {
                adsRepository.createPreRollBeforeVideoAdFrom(it)
            }

            if (preRollItem != null) {
                // A pre-roll ad counts as an ad, so the count restarts at zero.
                lastRegularElementsInserted.set(0)
                firstAdWasInserted.set(true)
                preRollItem
            } else {
                // The current element is counted toward the offset, so the count starts at 1.
                lastRegularElementsInserted.set(1)
                getCurrent
            }
        } else {
            lastRegularElementsInserted.set(1)
            getCurrent
        }

    /**
     * Keeps elements whose id occurs exactly once across the repository list and the regular items
     * already handed out, which drops any element already shown.
     */
    private fun notRepeatedFeedElements(): List<FeedElement> =
        (feedRepository.feedElements.value + entireFeed.filter { !it.elementIsAd })
            .groupBy { it.elementId }
            .filter { it.value.size == 1 }
            .values
            .flatten()

    /**
     * Example: with offset 3, firstChunk leaves the count at 1. Two calls hand out regular
     * elements and raise it to 3, so the third call inserts an ad and resets it to 0. From then on
     * the interval applies.
     */
    private suspend fun shouldInsertAd(): Boolean = lastRegularElementsInserted.get() >= interval()

    private companion object {
        // How close, in elements, the cursor may come to the end of the regular feed before more
        // elements are fetched.
        const val LOAD_MORE_THRESHOLD = 5
    }
}
