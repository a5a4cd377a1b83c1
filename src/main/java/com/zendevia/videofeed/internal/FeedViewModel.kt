package com.zendevia.videofeed.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.feed.internal.log.FeedLogger
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.videofeed.internal.adapters.FeedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** What the feed view is asked to do or tell its listener. */
internal sealed interface FeedAction

internal data class ScrollToIndex(val index: Int) : FeedAction

/** A tapped item: the player pager opens at [position]. */
internal class PlayerPagerRequest(
    val elementId: String?,
    val variant: String?,
    val videoId: String?,
    val position: Int,
    val feedElement: FeedElement,
) : FeedAction

internal object LoadingAction : FeedAction
internal object LoadDataAction : FeedAction
internal object EmptyFeedAction : FeedAction
internal object EndOfFeedAction : FeedAction

/** Whether a page is being loaded. */
internal sealed interface LoadState
internal object LoadingState : LoadState
internal object IdleState : LoadState

/**
 * State of one feed view: the elements of its feed (from the feed repository of its scope) as list
 * items, the focused index, the loading state and the actions for the view.
 */
internal class FeedViewModel(
    val feedData: FeedRepository,
    val pipCommander: PipCommander,
    val playbackController: AutoplayPlayerManager,
    private val errorReporter: FwErrorReporter,
    internal val logger: FeedLogger,
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var scrollJob: Job? = null
    val currentIndex = MutableStateFlow(0)
    val pausedState = MutableStateFlow(false)
    var autoplayEnabled = false
    val loadingStates = MutableStateFlow<LoadState>(IdleState)

    // the view may start collecting after the first page has loaded: the last action waits for it
    private val _actions = MutableSharedFlow<FeedAction>(replay = 1, extraBufferCapacity = 16)
    val actions: SharedFlow<FeedAction> = _actions

    /** With autoplay each element gets a player; otherwise only its thumbnail. */
    val feedItems: Flow<List<FeedItem>> = feedData.feedElements.map { elements ->
        elements.map { if (autoplayEnabled) playbackController.itemFor(it) else FeedItem(it) }
    }

    init {
        // a feed view's model is made by its init(): the first page loads straight away
        scope.launch { loadFirstPage(this@FeedViewModel) }
    }

    fun dispatch(action: FeedAction) {
        _actions.tryEmit(action)
    }

    internal fun reportLoadError(result: FeedResult.Error, firstPage: Boolean) {
        val cause = if (result is FeedResult.Error.NoInternetConnectionError) {
            VideoFeedError.Cause.NO_INTERNET_CONNECTION
        } else {
            VideoFeedError.Cause.UNKNOWN
        }
        val message = (result as? FeedResult.Error.GeneralError)?.e?.message
        logger.e("Feed page failed to load: $message")
        errorReporter.report(
            if (firstPage) VideoFeedError.LoadingFirstPageFailed(message, cause)
            else VideoFeedError.LoadingNextPageFailed(message, cause),
        )
    }
}

internal suspend fun loadFirstPage(viewModel: FeedViewModel) = loadPage(viewModel, firstPage = true)

internal suspend fun loadNextPage(viewModel: FeedViewModel) {
    // One page at a time: a scroll while a page loads asks for nothing more.
    if (viewModel.loadingStates.value == LoadingState) return
    loadPage(viewModel, firstPage = false)
}

private suspend fun loadPage(viewModel: FeedViewModel, firstPage: Boolean) {
    viewModel.loadingStates.value = LoadingState
    viewModel.dispatch(LoadingAction)
    val result = if (firstPage) viewModel.feedData.getFeedElements() else viewModel.feedData.getMoreFeedElements()
    viewModel.loadingStates.value = IdleState
    when (result) {
        FeedResult.Success -> viewModel.dispatch(
            if (viewModel.feedData.feedElements.value.isEmpty()) EmptyFeedAction else LoadDataAction,
        )
        FeedResult.EndOfFeed -> viewModel.dispatch(EndOfFeedAction)
        is FeedResult.Error -> viewModel.reportLoadError(result, firstPage)
    }
}

/** The focused item moved: the feed's current element follows it. */
internal fun updateCurrentIndex(viewModel: FeedViewModel, index: Int) {
    viewModel.currentIndex.value = index
    viewModel.feedData.getFeedElementAtIndex(index)?.let { viewModel.feedData.setCurrentFeedElementIndex(it) }
}

/** With autoplay, the focused item plays unless the feed is paused (window without focus). */
internal suspend fun observePlaybackState(viewModel: FeedViewModel) {
    if (!viewModel.autoplayEnabled) return
    combine(viewModel.currentIndex, viewModel.pausedState, viewModel.feedData.feedElements) { index, paused, elements ->
        if (paused) null else elements.getOrNull(index)
    }.collect { element -> viewModel.playbackController.playOnly(element) }
}

/** Keeps the focused index on the feed's current element when another screen (the pager) moves it. */
internal suspend fun observeScrollState(viewModel: FeedViewModel) {
    (viewModel.feedData.getCurrentFeedElementIndex() as StateFlow<Int>).collect { index ->
        if (index != viewModel.currentIndex.value) viewModel.currentIndex.value = index
    }
}
