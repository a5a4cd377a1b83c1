/*
 * Holds the list of feed elements the player pages through and the index being played, kept live
 * by websocket updates. getFeeds fills the list once: for single content it takes the whole feed,
 * otherwise it takes a first chunk from the lazy loader around the selected index. getNextFeeds
 * appends one more element, and both subscribe each new livestream to its websocket channel. A
 * collector started at construction applies status and payload messages by copying the matching
 * Livestream and replacing it in the list. Removals only hide ids through a second flow combined
 * into playerFeedElementsFlow, while the index and getCurrentElement read the unfiltered list.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.websocket.FeedWebSocketMessage
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Collections

@Suppress("TooManyFunctions")
internal class PlayerFeedElementRepository(
    private val feedRepository: FeedRepository,
    private val feedResource: FeedResource,
    private val feedWebSocketService: FeedWebSocketService,
    private val lazyLoader: LazyLoader,
    private val logger: PlayerFeedElementRepositoryLogger,
) : BasicFeedElementRepository {

    /**
     * Main dispatcher with a SupervisorJob, so a failure in one launched coroutine does not cancel
     * the others in this scope.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Ids of elements removed from the player only; they are filtered out of [playerFeedElementsFlow]
    // without touching the main feed repository data.
    private val _removedElementsFlow = MutableStateFlow<List<String>>(emptyList())
    /**
     * Unfiltered list of loaded elements; the current index, hasNext, getCurrentElement and
     * setPlayingIndex all refer to positions in this list, not in the filtered flow.
     */
    private val _playerFeedElementsFlow = MutableStateFlow<List<FeedElement>>(emptyList())
    /**
     * Recomputed whenever either source changes, e.g. data [a, b, c] with removed [b] yields [a,
     * c]. Started eagerly, so it has a value without collectors, but it updates in a coroutine on
     * the main dispatcher and can briefly lag behind the source flows.
     */
    val playerFeedElementsFlow: StateFlow<List<FeedElement>> =
        _playerFeedElementsFlow.combine(
            _removedElementsFlow
        ) { data, toRemove -> data.filterNot { toRemove.contains(it.elementId) } }
            .stateIn(uiScope, SharingStarted.Eagerly, emptyList())
    /**
     * Starts at 0; getFeeds sets it to selectedIndex and setPlayingIndex moves it.
     */
    private val _currentIndexFlow = MutableStateFlow(0)

    init {
        // Launch websocket listener
        uiScope.launch {
            // Collects for the lifetime of uiScope; messages for livestreams not in the list are
            // logged and dropped by the update methods.
            feedWebSocketService.webSocketMessages.collect { message ->
                when (message) {
                    is FeedWebSocketMessage.UpdateStatus -> {
                        updateLivestreamStatus(
                            livestreamId = message.livestreamId,
                            newStatus = message.status,
                            replayData = message.replay
                        )
                    }

                    is FeedWebSocketMessage.UpdatePayload -> {
                        updateLivestreamPayload(
                            livestreamId = message.livestreamId,
                            newPayload = message.payload
                        )
                    }
                }
            }
        }
    }

    /**
     * Initializes the player elements and waits for the final result
     */
    suspend fun getFeeds(selectedIndex: Int): PlayerFeedResult {
        // The early return makes loading happen once per instance, but only if the first load
        // produced a non-empty list; after an empty result the next call loads again.
        return withContext(Dispatchers.IO) {
            if (_playerFeedElementsFlow.value.isNotEmpty()) {
                return@withContext PlayerFeedResult.Success
            }

            // Loads the main feed only when it holds nothing yet; the single-content branch below
            // reads it right after.
            if (feedRepository.feedElements.value.isEmpty()) {
                feedRepository.getFeedElements()
            }
            // when we load feed:
            val initialData = when (feedResource) {
                // 1. If feed is a single Content we use feeds list directly
                is FeedResource.SingleContent -> feedRepository.feedElements.value
                // 2. otherwise we load first lazy chunk
                else -> {
                    // The selected index is handed to the lazy loader, which decides what the
                    // first chunk contains.
                    lazyLoader.firstChunk(selectedIndex)
                }
            }

            // Livestream channels are opened before the list is published.
            subscribeToWebSocket(initialData)
            _playerFeedElementsFlow.value = initialData
            _currentIndexFlow.value = selectedIndex
            // An empty initial list is reported as EmptyFeed with no exception.
            return@withContext if (initialData.isEmpty()) {
                PlayerFeedResult.Error.EmptyFeed()
            } else {
                PlayerFeedResult.Success
            }
        }
    }

    /**
     * Loads the next element and appends it to the player elements
     */
    suspend fun getNextFeeds(): PlayerFeedResult {
        // 1. we do nothing if feed is a single ContentId
        if (feedResource is FeedResource.SingleContent) {
            // Single content already holds the whole feed, so there is nothing more to append.
            return PlayerFeedResult.Success
        }
        // 2. we load next chunk
        return withContext(Dispatchers.IO) {
            // At most one element per call; a null from the lazy loader leaves the list unchanged
            // and still returns Success.
            val additionalFeedElements = listOfNotNull(lazyLoader.nextFeedElement())

            subscribeToWebSocket(additionalFeedElements)
            // update makes the append atomic against concurrent writes such as websocket-driven
            // replacements.
            _playerFeedElementsFlow.update { it + additionalFeedElements }
            return@withContext PlayerFeedResult.Success
        }
    }

    /**
     * Opens one channel per livestream id and skips other element types.
     */
    private fun subscribeToWebSocket(list: List<FeedElement>) {
        // Collect all livestream elements
        list.filterIsInstance<Livestream>()
            // for each livestream
            .forEach { livestreamFeedElement ->
                // subscribe
                feedWebSocketService.channel(livestreamFeedElement.elementId)
            }
    }

    private fun updateFeedElement(oldElement: FeedElement, newElement: FeedElement) {
        // Update all elements
        _playerFeedElementsFlow.update { elements ->
            val currentElements = elements.toMutableList()
            // Replaces every element equal to oldElement, so duplicates of the same livestream all
            // get the update; if no element equals it any more, the list stays as it is.
            Collections.replaceAll(
                currentElements,
                oldElement,
                newElement
            )
            // Returned as a new list; StateFlow skips values equal to its current one, so an
            // update that changes nothing emits nothing.
            currentElements.toList()
        }
    }

    private fun updateLivestreamPayload(
        livestreamId: String,
        newPayload: MultihostLivestreamProviderPayload
    ) {
        // Looks up the id in the unfiltered list, so elements hidden through removeFeedElement
        // still receive updates.
        val existingElement = _playerFeedElementsFlow.value
            .firstOrNull { it?.elementId == livestreamId }

        val oldLivestream = existingElement as? Livestream
        if (oldLivestream == null) {
            logger.e("Cannot update null Livestream element - $livestreamId", LogTarget.REMOTE)
            return
        }

        // Only the provider payload changes; every other field of the livestream is kept.
        val newLivestream = oldLivestream.copy(
            providerInfo = oldLivestream.providerInfo.copy(payload = newPayload)
        )

        updateFeedElement(oldElement = oldLivestream, newElement = newLivestream)
    }

    private fun updateLivestreamStatus(
        livestreamId: String,
        newStatus: LivestreamStatus?,
        replayData: LivestreamReplay?
    ) {
        // Same lookup as for payload updates; a missing or non-livestream element is logged
        // remotely and ignored.
        val existingElement = _playerFeedElementsFlow.value
            .firstOrNull { it?.elementId == livestreamId }

        val oldLivestream = existingElement as? Livestream
        if (oldLivestream == null) {
            logger.e("Cannot update null Livestream element - $livestreamId", LogTarget.REMOTE)
            return
        }

        // Exception for completed->replay state change
        val resolvedStatus =
            if (newStatus == LivestreamStatus.COMPLETED &&
                (oldLivestream.replay?.replayUrl != null || replayData != null)
            ) {
                // Example: the stored replay has a replayUrl and the message says COMPLETED with
                // no replay, so the status becomes REPLAY; with neither a stored replayUrl nor new
                // replay data, COMPLETED is kept.
                LivestreamStatus.REPLAY
            } else {
                newStatus
            }

        // Null fields in the message mean no change: a null status or a null replay keeps the
        // current value.
        val newLivestream = oldLivestream.copy(
            replay = replayData ?: oldLivestream.replay,
            status = resolvedStatus ?: oldLivestream.status
        )

        updateFeedElement(oldElement = oldLivestream, newElement = newLivestream)
    }

    /**
     * Exposes the same mutable flow, so outside writes change the index without the main
     * repository sync that setPlayingIndex does.
     */
    val currentIndexFlow: MutableStateFlow<Int> by this::_currentIndexFlow

    /**
     * Returns null when the index is outside the unfiltered list, such as before anything is
     * loaded.
     */
    override fun getCurrentElement(): FeedElement? {
        return _playerFeedElementsFlow.value.getOrNull(_currentIndexFlow.value)
    }
    override fun getCurrentElementIndex(): Int {
        return _currentIndexFlow.value
    }

    /**
     * Searches the filtered list, so removed ids return null.
     */
    override fun getFeedElementById(id: String): FeedElement? {
        return playerFeedElementsFlow.value.firstOrNull { it.elementId == id }
    }

    /**
     * Reads the main feed repository, not the player's list, so in lazy mode it can differ from
     * the player's first element.
     */
    override fun getFirstFeedElement(): FeedElement? {
        return feedRepository.feedElements.value.firstOrNull()
    }

    override fun getLastFeedElement(): FeedElement? {
        return feedRepository.feedElements.value.lastOrNull()
    }

    val playingIndex: Int
        get() = _currentIndexFlow.value

    fun hasNext(): Boolean {
        // Example: with 3 elements and index 1, lastIndex is 2, so this returns true; at index 2
        // it returns false.
        return _playerFeedElementsFlow.value.lastIndex != _currentIndexFlow.value
    }

    fun hasPrev(): Boolean {
        return _currentIndexFlow.value != 0
    }

    /**
     * Hides the id only from playerFeedElementsFlow; the unfiltered list and the current index
     * stay untouched, and repeating an id adds a duplicate entry.
     */
    fun removeFeedElement(feedElementId: String) {
        _removedElementsFlow.update { currentElements ->
            currentElements + feedElementId
        }
    }

    fun setPlayingIndex(index: Int) {
        _currentIndexFlow.value = index
        // index must lie within the unfiltered list, otherwise this throws after the index flow
        // has already changed.
        val current = _playerFeedElementsFlow.value[index]
        // Update Main FeedRepository
        feedRepository.setCurrentFeedElementIndex(current)
    }
}
