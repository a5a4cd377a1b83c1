/*
 * Hosts a scrollable video feed (grid, horizontal or vertical, chosen from merged view options)
 * and ties it to a FeedViewModel taken from a per-instance DI scope. `init` rebuilds the scope,
 * adapter and recycler view, then starts coroutines on `uiScope` that push view model items, index
 * changes, loading states and actions into the recycler view and listeners. Item clicks dispatch a
 * PlayerPagerRequest, which comes back through the action stream to open the player activity.
 * Impression trackers report feed and thumbnail impressions once, filtered by
 * `trackedImpressions`. `init` must run after SDK initialisation and before `refresh`, while
 * `destroy` releases players and either hands the scope to fullscreen or unbinds it.
 */
package com.zendevia.videofeed

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.di.ParentScopeHolder
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedLayout
import com.zendevia.common.feed.Video
import com.zendevia.common.getCurrentLocale
import com.zendevia.common.getUnwrappedContext
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.locale.LocaleController
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorListener
import com.zendevia.error.FwErrorObservable
import com.zendevia.error.sdk.SdkLevelError
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.uikit.FireworkImageView
import com.zendevia.uikit.toPlayable
import com.zendevia.uikit.util.impressions.ItemViewReadyCriterion
import com.zendevia.uikit.util.impressions.RecyclerViewItemsImpressionsTracker
import com.zendevia.uikit.util.impressions.ViewImpressionsTracker
import com.zendevia.videofeed.databinding.FwVideoFeedViewVideoFeedBinding
import com.zendevia.videofeed.internal.AutoplayPlayerManager
import com.zendevia.videofeed.internal.EmptyFeedAction
import com.zendevia.videofeed.internal.EndOfFeedAction
import com.zendevia.videofeed.internal.FeedViewModel
import com.zendevia.videofeed.internal.LoadDataAction
import com.zendevia.videofeed.internal.LoadingAction
import com.zendevia.videofeed.internal.LoadingState
import com.zendevia.videofeed.internal.PlayerPagerRequest
import com.zendevia.videofeed.internal.ScrollToIndex
import com.zendevia.videofeed.internal.adapters.FeedListAdapter
import com.zendevia.videofeed.internal.adapters.GridFeedAdapter
import com.zendevia.videofeed.internal.adapters.HorizontalFeedAdapter
import com.zendevia.videofeed.internal.adapters.PlayerFeedItem
import com.zendevia.videofeed.internal.adapters.VerticalFeedAdapter
import com.zendevia.videofeed.internal.common.FeedScrollListener
import com.zendevia.videofeed.internal.decoration.FeedItemTouchListener
import com.zendevia.videofeed.internal.decoration.ItemSpacingDecoration
import com.zendevia.videofeed.internal.di.FeedScopeFactory
import com.zendevia.videofeed.internal.layoutmanagerwrappers.GridLayoutManagerWrapper
import com.zendevia.videofeed.internal.layoutmanagerwrappers.LinearLayoutManagerWrapper
import com.zendevia.videofeed.internal.loadFirstPage
import com.zendevia.videofeed.internal.loadNextPage
import com.zendevia.feed.internal.log.FeedLogger
import com.zendevia.videofeed.internal.observePlaybackState
import com.zendevia.videofeed.internal.observeScrollState
import com.zendevia.videofeed.internal.updateCurrentIndex
import com.zendevia.videofeed.options.ViewOptionsAttributesMapper
import com.zendevia.videofeed.options.ViewOptionsMerger
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONArray
import java.util.UUID

/**
 * The actual video feed in a [FrameLayout] view.
 */
class FwVideoFeedView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet), VideoFeedController, ViewScopeComponent {

    /**
     * Both constants are passed, under their qualifiers, as DI parameters to the view and item
     * impression trackers, so the two trackers use the same 50% and 1000 ms thresholds.
     */
    companion object {

        /**
         * Defines the visibility percentage threshold that needs to be met in order
         * to track the impression.
         *
         * For example, if the feed view is out of the screen, visibility is 0%, and
         * this will not be tracked. On the range [0 - 100].
         */
        private const val IMPRESSION_VISIBILITY_PERCENTAGE = 50

        /**
         * The impression only will be tracked if the view has been met the
         * visibility percentage threshold for the duration that is set up
         * from this variable.
         */
        private const val IMPRESSION_DURATION_MILLIS = 1000L
    }

    /**
     * Receives FeedViewState changes mapped from view model actions in observeViewModelActions;
     * null means they are dropped.
     */
    internal var feedViewStateListener: FeedViewStateListener? = null
    private var feedItemClickListener: FeedItemClickListener? = null
    private var errorListener: FwErrorListener? = null
    /**
     * Set only at the end of a successful init and cleared by destroy; it chooses how
     * setOnErrorListener attaches a listener and guards reads of fullscreenStateHolder and
     * parentScopeHolder in destroy.
     */
    private var isInitialised = false

    private lateinit var fullscreenStateHolder: FullscreenStateHolder
    private lateinit var parentScopeHolder: ParentScopeHolder
    /**
     * Starts from the XML attributes; each init merges its options over the current value, so
     * options from earlier init calls persist unless overridden.
     */
    private var viewOptions: ViewOptions = ViewOptionsAttributesMapper.from(context, attributeSet)

    /**
     * This is a unique id which identifies this feed view instance in the underlying scope and
     * fullscreen view.
     * Passed to [PlayerActivity] and used for deciding whether the scope needs to be handed over
     * when the feed view is in Fullscreen mode.
     */
    internal var embedInstanceId = UUID.randomUUID().toString()

    /**
     * DI scope that encapsulates [FwVideoFeedView] and its child components.
     */
    override var scope: DiScope = FeedScopeFactory.createScope(embedInstanceId, viewOptions)

    /**
     * Assigned in init; destroy checks isInitialized before walking its items.
     */
    internal lateinit var listAdapter: FeedListAdapter
    internal val binding: FwVideoFeedViewVideoFeedBinding

    private val eventTracker: EventTracker by lazyInject()
    internal val clientErrorObservable: FwErrorObservable by lazyInject()
    internal val pipObservable: PipObservable by lazyInject()
    private val localeController: LocaleController by lazyInject()
    private lateinit var viewModel: FeedViewModel
    /**
     * Tracks the whole feed view, not single items; its callback in setupImpressionsTracking sends
     * FeedCreationImpression.
     */
    private val viewImpressionsTracker: ViewImpressionsTracker by lazyInject(
        paramsHolder = ParametersHolder(
            listOf(
                DiParameter(IMPRESSION_VISIBILITY_PERCENTAGE, "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER"),
                DiParameter(IMPRESSION_DURATION_MILLIS, "IMPRESSION_DURATION_MILLIS_QUALIFIER")
            )
        )
    )
    /**
     * Reports recycler view item positions that pass the thresholds and the item-ready criterion;
     * startPlayerPager also reads its current viewport positions.
     */
    private val recyclerViewItemsImpressionsTracker: RecyclerViewItemsImpressionsTracker by lazyInject(
        paramsHolder = ParametersHolder(
            listOf(
                DiParameter(IMPRESSION_VISIBILITY_PERCENTAGE, "IMPRESSION_VISIBILITY_PERCENTAGE_THRESHOLD_QUALIFIER"),
                DiParameter(IMPRESSION_DURATION_MILLIS, "IMPRESSION_DURATION_MILLIS_QUALIFIER")
            )
        )
    )

    /**
     * Element ids already reported; neither init nor destroy clears it, so an id is reported at
     * most once per view instance. Elements with a null id are never added and so pass the filter
     * every time.
     */
    private val trackedImpressions = linkedSetOf<String>()

    /**
     * SupervisorJob keeps a failing collector from cancelling the others; destroy cancels only its
     * children, so the same scope serves the next init.
     */
    private val uiScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    /**
     * Built lazily on first use and reused, so setupRecyclerView can remove the same instance it
     * added on an earlier init.
     */
    private val feedItemTouchListener by lazy { FeedItemTouchListener(binding.recyclerView) }
    private val logger: FeedLogger by lazyInject()
    private val autoplayPlayerManager: AutoplayPlayerManager by lazyInject()

    override val view: View
        get() = this

    /**
     * Flag to register that the embed instance created impression is sent, so we don't need to re-send it again.
     */
    private var isEmbedCreatedImpressionEventSent: Boolean = false

    init {
        // Attaches the inflated layout to this FrameLayout; every other member reaches the
        // recycler view and progress bar through this binding.
        binding = FwVideoFeedViewVideoFeedBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Provides an instance of [T] from the current scope, throwing when none is registered.
     */
    private inline fun <reified T : Any> provideFromScope(): T {
        // Looks the type up in the current scope only, so it must be called after the scope for
        // this init is bound; the cast is unchecked.
        val instance: Any = scope.provideOrNull(createKey("", T::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${T::class.java}")
        return instance as T
    }

    /**
     * Notifies when the first item in the recycler view has changed,
     * and triggers a related FeedViewModel state change.
     *
     * @see FeedViewModel.scrollJob
     */
    internal fun notifyFirstVisibleItemChange() {
        // -1 means no item is fully visible (for example an item taller than the viewport or an
        // empty list) and is treated as index 0.
        val visibleItemIndex = getFirstCompletelyVisibleItemPosition().takeIf { it != -1 } ?: 0
        val isTalkBackEnabled = context.isTalkbackEnabled
        // With TalkBack on, the current index is driven by onAccessibilityFocused instead, so
        // scroll-idle positions are ignored. Example: current index 2, item 4 first fully visible,
        // TalkBack off, so index becomes 4.
        if (visibleItemIndex != viewModel.currentIndex.value && isTalkBackEnabled.not()) {
            viewModel.scrollJob?.cancel()
            // Cancelling the previous job first means only the most recent index update runs when
            // scrolls settle in quick succession.
            viewModel.scrollJob = viewModel.scope.launch {
                updateCurrentIndex(viewModel, visibleItemIndex)
            }
        }
    }

    private fun RecyclerView.Adapter<*>.isNotEmpty(): Boolean {
        return itemCount > 0
    }

    internal fun setLoading(
        adapter: FeedListAdapter,
        loading: Boolean
    ) {
        // progressBar should only be visible when the recyclerView is empty. We use the itemView to show the progressBar when it has items
        if (adapter.isNotEmpty()) {
            // With items present the spinner stays hidden and the loading indicator is drawn by
            // the last item, which is rebound through notifyItemChanged.
            binding.progressBar.visibility = GONE
            adapter.isLoading = loading
            adapter.notifyItemChanged(adapter.itemCount - 1)
        } else {
            // Clearing the adapter flag keeps the last-item indicator from showing while the
            // full-size progress bar covers the empty state.
            adapter.isLoading = false
            adapter.notifyItemChanged(adapter.itemCount - 1)
            binding.progressBar.visibility = if (loading) VISIBLE else GONE
        }
    }

    /**
     * Setup recycler view with layout manager and adapter. Also add scroll listener to notify when
     * the first item in the recycler view has changed.
     */
    private fun setupRecyclerView(
        adapter: FeedListAdapter
    ) {
        binding.recyclerView.apply {
            viewOptions.layoutOption.roundedCorner?.let { clipToPadding = it }
            // setupRecyclerView runs on every init, so removals come first: scroll listeners, the
            // touch listener and all decorations are cleared before new ones are added.
            setHasFixedSize(true)

            this.adapter = adapter

            // A later init replaces the listeners and spacing an earlier one added, so none is
            // added twice.
            clearOnScrollListeners()
            removeOnItemTouchListener(feedItemTouchListener)
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            // The item touch listener is attached only for the horizontal layout; grid and
            // vertical feeds never get it.
            if (viewOptions.layoutOption.feedLayout == FeedLayout.HORIZONTAL) {
                addOnItemTouchListener(feedItemTouchListener)
            }
            // The click does not open the player directly: the dispatched request returns through
            // viewModel.actions and is handled by startPlayerPager in observeViewModelActions.
            adapter.onItemClicked = { feedItem, playbackPosition ->
                with(feedItem.feedElement) {
                    // Close PiP mode and reset player before switching to the player pager.
                    viewModel.pipCommander.closePip()
                    viewModel.playbackController.reset()
                    viewModel.dispatch(
                        PlayerPagerRequest(
                            elementId,
                            elementVariant,
                            elementVideoPosterId,
                            playbackPosition,
                            this
                        )
                    )
                    // Only Video elements carry a duration; any other element reports 0 seconds to
                    // the click listener.
                    val durationSec = (this as? Video)?.duration?.toLong() ?: 0L
                    val onItemClickedEvent = FeedItemClickListener.FeedItem(
                        id = elementId.orEmpty(),
                        title = elementCaption.orEmpty(),
                        indexInTheList = playbackPosition,
                        duration = durationSec
                    )
                    feedItemClickListener?.onItemClicked(onItemClickedEvent)
                }
            }
            // Accessibility focus moves the current index to the focused item with the same
            // cancel-then-launch pattern as scrolling, then centres that view.
            adapter.onAccessibilityFocused = { view, index ->
                if (index != viewModel.currentIndex.value) {
                    viewModel.scrollJob?.cancel()
                    viewModel.scrollJob = viewModel.scope.launch {
                        updateCurrentIndex(viewModel, index)
                    }
                }
                smoothScrollToViewToCenter(view)
            }
            isHorizontalScrollBarEnabled = true

            /**
             * Add scroll listener to trigger loading of next page.
             */
            addOnScrollListener(
                FeedScrollListener {
                    // Next-page loads are requested only once the adapter already holds items, so
                    // an empty feed does not trigger them from scroll events.
                    if (binding.recyclerView.adapter!!.isNotEmpty()) {
                        viewModel.scope.launch {
                            loadNextPage(viewModel)
                        }
                    }
                }
            )
            /**
             * Add scroll listener to notify when the first item in the recycler view has changed.
             */
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Reading the first visible item only when scrolling stops avoids updating
                        // the current index for every intermediate position during a fling.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            notifyFirstVisibleItemChange()
                        }
                    }
                }
            )

            // Chosen from the same layout option as the adapter in getAdapter, so the layout
            // manager and item views always match.
            layoutManager = getLayoutManager(viewOptions)
            // The spacing value is truncated to an Int pixel count before building the decoration.
            viewOptions.layoutOption.itemSpacing?.let {
                val feedItemSpacing = it.toInt()
                addItemDecoration(ItemSpacingDecoration(feedItemSpacing))
            }
        }
    }

    /**
     * Starts the player pager activity for the given request and tracks the click.
     */
    internal fun startPlayerPager(playerPagerRequest: PlayerPagerRequest) {
        (getUnwrappedContext() as? Activity)?.let { activity ->
            activity.startActivity(
                PlayerActivity.getIntent(
                    context = context,
                    parentScopeId = scope.scopeId,
                    embedInstanceId = embedInstanceId,
                    entryPoint = PlayerActivity.EntryPoint.FEED_VIEW,
                    selectedIndex = playerPagerRequest.position
                )
            )

            // Collects the element ids of items in the viewport at click time; positions whose
            // element cannot be resolved still add an entry.
            val visibleItemsIds = JSONArray()
            recyclerViewItemsImpressionsTracker.getViewPortItemsPositions().forEach {
                // getUnwrappedContext must resolve to an Activity; otherwise nothing is started
                // and no click event is tracked.
                val thumbnailId = (binding.recyclerView.adapter as? FeedListAdapter)?.getFeedItemAt(it)?.feedElement?.elementId
                visibleItemsIds.put(thumbnailId)
            }

            eventTracker.track(
                TrackingEvent.VisitorEvent.VideoClicked(
                    id = playerPagerRequest.elementId.orEmpty(),
                    variant = playerPagerRequest.variant.orEmpty(),
                    videoPosterId = playerPagerRequest.videoId.orEmpty(),
                    viewPortIds = visibleItemsIds,
                    playable = playerPagerRequest.feedElement.toPlayable()
                )
            )
        }
    }

    /**
     * @see VideoFeedController.refresh
     */
    override fun refresh() {
        // Requires init to have run, since viewModel is lateinit and is read right after this
        // check.
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(SdkLevelError.SdkNotInitialized)
            return
        }
        // Clears the shown list and resets index and playback first, so the first page loads into
        // an empty feed starting at item 0.
        getRecyclerViewAdapter()?.submitList(null)
        viewModel.currentIndex.value = 0
        viewModel.playbackController.reset()
        viewModel.scope.launch {
            loadFirstPage(viewModel)
        }
    }

    /**
     * Releases all players and dependencies.
     */
    fun destroy() {
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(SdkLevelError.SdkNotInitialized)
            return
        }
        // A copy of the items is taken before releasing, so the release loop walks a fixed list;
        // before init there is no adapter and nothing to release.
        if (::listAdapter.isInitialized) listAdapter.items.toList()
            .filterIsInstance<PlayerFeedItem>()
            .forEach {
                // Each player-backed item gets its player released and its controller destroyed;
                // items without a player need nothing here.
                it.player.release()
                it.controller.destroy()
            }
        // Guarded because destroy may be called before any init assigned the view model.
        if (::viewModel.isInitialized) {
            viewModel.scrollJob?.cancel()
            viewModel.playbackController.reset()
            viewModel.feedData.clearData()
            // Cancels the view model scope, which also stops the playback and scroll observers
            // launched from init.
            viewModel.scope.cancel()
        }

        // Cancel the view's collectors; the scope itself stays usable for a later init.
        uiScope.coroutineContext.cancelChildren()
        // Stops item impression tracking; the next init calls init on the same tracker again.
        recyclerViewItemsImpressionsTracker.destroy()

        // Make sure that this view has been initialized.
        if (isInitialised) {
            // Check if this view is in [FullscreenState] and update the parent scope.
            if (fullscreenStateHolder.isFullscreen(embedInstanceId)) {
                // In fullscreen the scope stays alive and is handed to the parent scope holder, so
                // the fullscreen player keeps using it instead of it being unbound.
                parentScopeHolder.setScope(scope)
            } else {
                // Clean up the view's scope.
                unbindDi()
            }
        } else {
            // Clean up the view's scope.
            unbindDi()
        }

        // Reset so that a later setOnErrorListener stores the listener for the next init instead
        // of adding it to this scope.
        isInitialised = false
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // Window focus events can arrive before init, when the view model is not yet assigned.
        if (::viewModel.isInitialized) {
            if (hasWindowFocus) {
                // On regaining focus the list jumps back to the element the view model considers
                // current, through the ScrollToIndex action.
                val currentIndex = viewModel.feedData.getCurrentFeedElementIndex().value
                viewModel.dispatch(ScrollToIndex(currentIndex))
            }

            // With autoplay, losing window focus pauses playback and regaining it resumes; without
            // autoplay the paused state is left alone.
            if (viewModel.autoplayEnabled) {
                viewModel.pausedState.value = !hasWindowFocus
            }
        }
    }

    /**
     * Initializes the feed view, merging the given options over the ones from the XML attributes.
     */
    @JvmOverloads
    fun init(options: ViewOptions? = null) {
        // Return if sdk is not initialized.
        if (!SdkStateHolder.isSdkInitialized()) {
            errorListener?.onFwError(SdkLevelError.SdkNotInitialized)
            return
        }
        options?.let {
            // Explicit options win field by field over the current options, which hold the XML
            // attributes or earlier merges.
            viewOptions = ViewOptionsMerger.prioritizedMerge(highPriorityOptions = it, lowPriorityOptions = viewOptions)
        }

        getCurrentLocale()?.let { locale ->
            localeController.setLocale(locale)
        }

        // The reset [FeedViewModel] creation is to release all internal resources from the previous initialization and start it from scratch.
        unbindDi()
        // Each init gets a fresh instance id and scope, so getFeedId returns a different value
        // after every init.
        embedInstanceId = UUID.randomUUID().toString()
        scope = FeedScopeFactory.createScope(embedInstanceId, viewOptions)
        bindDi()

        // Setup the client error observable for the current [DiScope].
        errorListener?.let { clientErrorObservable.addListener(it) }

        // The view model and both holders come from the new scope, so they are never shared with a
        // previous init.
        viewModel = provideFromScope<FeedViewModel>()

        fullscreenStateHolder = provideFromScope<FullscreenStateHolder>()
        parentScopeHolder = provideFromScope<ParentScopeHolder>()

        // Set the configured background color to the parent layout.
        viewOptions.layoutOption.backgroundColor?.let { color ->
            binding.parentLayout.setBackgroundColor(color.toInt())
        }

        // The adapter must exist before the collectors below start, since they submit lists to it
        // and pass it to setLoading.
        listAdapter = getAdapter(viewOptions)
        setupRecyclerView(listAdapter)

        // collectLatest drops an unfinished handling step when a newer list arrives; after each
        // submit the current index is rechecked against the first visible item.
        uiScope.launch {
            viewModel.feedItems.collectLatest {
                listAdapter.submitList(it)
                notifyFirstVisibleItemChange()
            }
        }

        // Follows the current element index, except while this instance is in picture-in-picture
        // mode, when the list is not scrolled.
        uiScope.launch {
            viewModel.feedData.getCurrentFeedElementIndex().collectLatest {
                withContext(Dispatchers.Main) {
                    if (pipObservable.isInPipMode(embedInstanceId).not()) {
                        binding.recyclerView.scrollToPosition(it)
                    }
                }
            }
        }
        // Loading state is collected before actions, but both run concurrently on uiScope.
        observeViewModelState(listAdapter)
        observeViewModelActions()

        setupImpressionsTracking()

        // Sent once per view instance, not once per init, because the flag is never reset.
        if (!isEmbedCreatedImpressionEventSent) {
            eventTracker.track(TrackingEvent.VisitorEvent.EmbedInstanceCreatedImpression)
            isEmbedCreatedImpressionEventSent = true
        }

        // Autoplay defaults to false when the player option leaves it unset.
        val autoPlayEnabled = isAutoplayEnabled(viewOptions)
        val isFocused = isFocused

        viewModel.autoplayEnabled = autoPlayEnabled

        // With autoplay, playback starts paused if the view is not focused at init time, matching
        // how onWindowFocusChanged handles focus.
        if (autoPlayEnabled) {
            viewModel.pausedState.value = !isFocused
        }

        // Both observers run on the view model scope, so destroy stops them when it cancels that
        // scope.
        viewModel.scope.launch { observePlaybackState(viewModel) }
        viewModel.scope.launch { observeScrollState(viewModel) }

        // Set last, so a failure earlier in init leaves the view uninitialised.
        isInitialised = true
    }

    private fun getAdapter(options: ViewOptions): FeedListAdapter {
        val imageLoader = provideFromScope<ImageLoader>()
        // A null layout option falls back to the default layout, the same fallback
        // getLayoutManager uses.
        val feedLayout = options.layoutOption.feedLayout ?: LayoutOption.DEFAULT_FEED_LAYOUT
        return when (feedLayout) {
            FeedLayout.GRID ->
                GridFeedAdapter(context, scope.scopeId, imageLoader, options, autoplayPlayerManager)

            FeedLayout.HORIZONTAL ->
                HorizontalFeedAdapter(
                    context,
                    scope.scopeId,
                    imageLoader,
                    options,
                    autoplayPlayerManager
                )

            FeedLayout.VERTICAL ->
                VerticalFeedAdapter(context, scope.scopeId, imageLoader, options, autoplayPlayerManager)
        }
    }

    private fun getFirstCompletelyVisibleItemPosition(): Int {
        when (val lm = binding.recyclerView.layoutManager) {
            is GridLayoutManager -> {
                return lm.findFirstCompletelyVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                return lm.findFirstCompletelyVisibleItemPosition()
            }
        }
        // Any layout manager other than these two, or none, yields 0; -1 from the managers is
        // passed on to the caller.
        return 0
    }

    /**
     * Returns the layout manager matching the configured feed layout.
     */
    private fun getLayoutManager(options: ViewOptions): LinearLayoutManager = when (options.layoutOption.feedLayout ?: LayoutOption.DEFAULT_FEED_LAYOUT) {
        FeedLayout.GRID -> {
            // Two columns when the option sets no count.
            val columnCount = options.layoutOption.columnCount ?: 2
            GridLayoutManagerWrapper(context, columnCount)
        }

        FeedLayout.HORIZONTAL -> LinearLayoutManagerWrapper(context, LinearLayoutManager.HORIZONTAL)

        FeedLayout.VERTICAL -> LinearLayoutManagerWrapper(context, LinearLayoutManager.VERTICAL)
    }

    private fun getRecyclerViewAdapter() = binding.recyclerView.adapter as? FeedListAdapter

    private fun isAutoplayEnabled(options: ViewOptions): Boolean = options.playerOption.autoplay ?: false

    private fun observeViewModelActions() {
        uiScope.launch {
            viewModel.actions.collect {
                when (it) {
                    is ScrollToIndex -> binding.recyclerView.scrollToPosition(it.index)

                    is PlayerPagerRequest -> startPlayerPager(it)

                    else -> {
                        // Load-state actions map one to one onto FeedViewState values; any other
                        // action is ignored.
                        when (it) {
                            EmptyFeedAction -> feedViewStateListener?.onLoadStateChanged(FeedViewState.EmptyFeed)

                            EndOfFeedAction -> feedViewStateListener?.onLoadStateChanged(FeedViewState.EndOfFeed)

                            LoadDataAction -> feedViewStateListener?.onLoadStateChanged(FeedViewState.LoadData)

                            LoadingAction -> feedViewStateListener?.onLoadStateChanged(FeedViewState.Loading)

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun observeViewModelState(adapter: FeedListAdapter) {
        uiScope.launch {
            viewModel.loadingStates.collect {
                // Only the LoadingState object counts as loading; every other emitted state hides
                // the loading indicators.
                setLoading(adapter, it == LoadingState)
            }
        }
    }

    private fun sendThumbnailImpressions(elements: List<FeedElement>) {
        // Ids are recorded before sending so the same elements are filtered out of later tracker
        // callbacks.
        trackedImpressions.addAll(elements.mapNotNull { it.elementId })
        eventTracker.track(TrackingEvent.VisitorEvent.ThumbnailImpression(elements))

        // Each batch yields one ThumbnailImpression plus one OnVideoImpression per element, so 3
        // new elements produce 4 events.
        elements.forEach {
            eventTracker.track(TrackingEvent.VisitorEvent.OnVideoImpression(it.toPlayable()))
        }
    }

    /**
     * Setup impression tracking for the feed view and for the items in the recycler view.
     * An impression is tracked once at least 50% is visible for 1 second; an item is
     * counted only when its thumbnail is loaded or its player is playing.
     */
    private fun setupImpressionsTracking() {
        // An item counts as ready when its thumbnail image has loaded or its player view is
        // playing; items lacking either view are never ready.
        val itemViewCriterion = ItemViewReadyCriterion { itemView ->
            val thumbnailIsLoaded = itemView.findViewById<FireworkImageView>(R.id.thumbnail)?.isLoaded() == true
            val isPlayerProgressed = itemView.findViewById<View>(R.id.playerView).let { it as? VideoPlayerView }?.isPlaying == true
            thumbnailIsLoaded || isPlayerProgressed
        }

        viewImpressionsTracker.init(this) {
            eventTracker.track(TrackingEvent.VisitorEvent.FeedCreationImpression)
        }
        recyclerViewItemsImpressionsTracker.init(
            recyclerView = binding.recyclerView,
            itemReadyCriteria = listOf(itemViewCriterion),
            ignoreIfLessThanHalfVisible = true
        ) { impressionItemPositions ->
            val adapter = getRecyclerViewAdapter() ?: return@init
            val impressionElements = impressionItemPositions.map {
                adapter.getFeedItemAt(it).feedElement
            }
            // Keeps only elements whose id has not been reported. Example: ready ids A, B, C with
            // A already tracked sends B and C.
            val newImpressions = impressionElements.filterNot { trackedImpressions.contains(it.elementId) }

            if (newImpressions.isNotEmpty()) {
                logger.v("Impressions sent ${newImpressions.map { it.elementCaption }}")
                sendThumbnailImpressions(newImpressions)
            }
        }
    }

    /**
     * Listener for observing [FwErrorListener] events from the sdk-level.
     */
    override fun setOnErrorListener(listener: FwErrorListener) {
        // Before init only the most recent listener is kept, and init adds it to the new scope's
        // error observable.
        when {
            !isInitialised -> {
                errorListener = listener
            }

            // Once initialised and attached, the listener is added to the current scope's
            // observable immediately.
            ViewCompat.isAttachedToWindow(this) -> {
                clientErrorObservable.addListener(listener)
            }

            else -> {
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The attach listener removes itself first, so the error listener is added
                        // once, on the next attach only.
                        removeOnAttachStateChangeListener(this)
                        clientErrorObservable.addListener(listener)
                    }

                    override fun onViewDetachedFromWindow(v: View) { }
                })
            }
        }
    }

    override fun setOnFeedItemClickListener(feedItemClickListener: FeedItemClickListener) {
        this.feedItemClickListener = feedItemClickListener
    }

    override fun setOnFeedViewStateListener(feedViewStateListener: FeedViewStateListener) {
        this.feedViewStateListener = feedViewStateListener
    }

    /**
     * Returns the id of the current scope, which changes on every init.
     */
    fun getFeedId(): String = embedInstanceId
}
