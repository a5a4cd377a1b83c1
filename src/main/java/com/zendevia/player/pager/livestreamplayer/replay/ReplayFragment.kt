/*
 * Plays a recorded livestream replay as one page of a pager, connecting a video player view, seek
 * bar, chat, shopping overlay, title bar and previous/next arrows to a per-scope ReplayViewModel
 * and a shared PlayerSharedViewModel. The livestream id from the arguments selects a DI scope, and
 * when that scope has no parent, the lifecycle and picture-in-picture callbacks return early.
 * Lifecycle callbacks, player listeners and widget clicks become UiEvents for ReplayViewModel,
 * whose actionFlow is collected and turned back into player and shopping-overlay calls in
 * handleViewModelAction. Whether this page is the one on screen is decided by comparing
 * livestream.elementId with the shared visibleElementId. Back presses reach the shopping overlay
 * only while it is open.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.Livestream
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.common.provide
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.setPlayerMode
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.livebadge.LiveBadgeView
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayBinding
import com.zendevia.player.pager.livestreamplayer.internal.replay.ReplayViewModel
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.livestreamReplayScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView
import com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation.SeekBarView
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerProgressObservable
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The fragment registers itself as the player's state and progress listener, the seek bar's seek
 * listener and the arrow click listener, so those components call back into the overrides below.
 */
internal class ReplayFragment : ScopeAwareFragment(),
    ProgressListener,
    StateListener,
    SeekBarView.OnSeekToListener,
    PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: FwLivestreamPlayerFragmentReplayBinding? = null

    /**
     * checkNotNull throws IllegalStateException when accessed before onCreateView or after
     * onDestroyView, which also covers every getter built on it.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Assigned at the very start of onCreate; the lazy scope reads it, so nothing may touch scope
     * before that assignment.
     */
    private lateinit var livestreamId: String

    /**
     * Resolved once, on first access, for the livestream id, which keeps one scope for the
     * lifetime of this fragment instance.
     */
    override val scope: DiScope by lazy { livestreamReplayScope(livestreamId) }

    private val embedInstanceId: String by lazyInject("embedInstanceId")

    /**
     * Resolved through the current binding on each access, so it follows the view when it is
     * destroyed and recreated.
     */
    private val videoPlayerView: VideoPlayerView get() = binding.videoPlayerView

    /**
     * Source of the Player created in initPlayer.
     */
    private val playerOrchestrator by lazyInject<PlayerOrchestrator>()

    /**
     * Assigned in initViews during onViewCreated; onPause reads it, so it is only initialised when
     * onViewCreated did not return early.
     */
    private lateinit var player: Player

    /**
     * Looked up in onCreate; its elementId is the key compared with the shared visibleElementId
     * throughout.
     */
    private lateinit var livestream: Livestream

    private val audioStateObservable by lazyInject<AudioStateObservable>()

    private val storyBlockCompactStateProvider by lazyInject<StoryBlockCompactStateProvider>()

    /**
     * Qualified Boolean that decides in initTitleBar whether the mute toggle is shown or GONE.
     */
    private val isMuteButtonVisible by lazyInject<Boolean>(
        "MUTE_BUTTON_VISIBILITY_QUALIFIER",
    )

    /**
     * FIT_MODE gives a fitted, outline-clipped player; any other mode zooms and goes full screen,
     * and FULL_BLEED_MODE also skips the picture-in-picture switch.
     */
    private val playerMode by lazyInject<PlayerMode>()

    private val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    /**
     * Created disabled, so back presses pass through until the overlay is shown or product details
     * open; it is disabled again when the overlay is dismissed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * Runs on the fragment's lifecycleScope and switches talkback mode only when the callback flag
     * and the current talkback state agree; if touch exploration and talkback disagree, the mode
     * stays as it was.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
            lifecycleScope.launch {
                if (enabled && requireContext().isTalkbackEnabled()) {
                    previousNextVideoLayoutManager.setTalkbackMode(isTalkbackMode = true)
                } else if (!enabled && !requireContext().isTalkbackEnabled()) {
                    previousNextVideoLayoutManager.setTalkbackMode(isTalkbackMode = false)
                }
            }
        }

    private lateinit var viewModel: ReplayViewModel

    private lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    // Whether the player was playing before onPause, so playback can continue in onResume
    private var wasPlayingBeforeOnPause = true

    /**
     * Like videoPlayerView, it is fetched through the binding on every access.
     */
    private val shoppingOverlay: ShoppingOverlay get() = binding.shoppingOverlay

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing id argument fails fast with IllegalArgumentException before any scope work.
        livestreamId = arguments?.getString(LIVESTREAM_ID_ARG)
            ?: throw IllegalArgumentException("Cannot proceed without livestream id!")
        // livestreamId is set before super.onCreate, so the lazy scope can be resolved from here
        // on.
        super.onCreate(savedInstanceState)
        // Proceed only if scope was found for livestream Id
        if (initializationSkipped) {
            return
        }
        // as? turns both a missing element and a non-Livestream element into null, which becomes
        // an IllegalArgumentException.
        livestream = scope.provide<BasicFeedElementRepository>().getFeedElementById(livestreamId)
            .run { this as? Livestream }
            ?: throw IllegalArgumentException("Cannot proceed without livestream!")
        // Registered here and removed in onDetach, pairing the listener with the attach lifetime.
        setupAccessibilityListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root is attached only by the fragment framework when
        // onCreateView returns it.
        _binding = FwLivestreamPlayerFragmentReplayBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    /**
     * The player and overlay are released while the binding is still set, because their getters
     * read through it; clearing it first would throw.
     */
    override fun onDestroyView() {
        videoPlayerView.stop()
        videoPlayerView.release()
        shoppingOverlay.destroy()
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Needs requireContext, so it runs before super.onDetach drops the host.
        removeAccessibilityListener()
        super.onDetach()
        onBackPressedCallback.remove()
    }

    override fun onAttach(context: Context) {
        // The cast assumes a FragmentActivity host; the callback is added here but stays disabled
        // until shopping enables it.
        super.onAttach(context)
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Proceed only if scope was found for livestream Id
        if (initializationSkipped) {
            return
        }
        // The key's scope-specific name means each livestream scope gets its own ReplayViewModel
        // in this fragment's store.
        val key = createKey("", ReplayViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        viewModel = ViewModelProvider(this, factory).get(key.getViewModelKey(scope.scopeId), ReplayViewModel::class.java)
        // Views, the player and the arrow manager must exist before any collector below runs,
        // because the handlers use them.
        initViews(binding)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { handleViewModelAction(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops unfinished work for an older feed state when a newer one
            // arrives.
            playerSharedViewModel.lastFeedItemFlow.collectLatest { feedElementState ->
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(feedElementState)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // Unlike onResume, this resume path passes no wasPlayingBeforeOnPause
                        // flag.
                        val isVisibleItem = livestream.elementId == playerSharedViewModel.visibleElementId.value
                        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisibleItem))
                    }

                    is PlayerSharedViewModel.Action.PausePlayer -> videoPlayerView.pause()

                    else -> Unit
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Every change of the visible element is reported to ReplayViewModel as visible or not
            // for this livestream.
            playerSharedViewModel.visibleElementId.collect { state ->
                handleVisibilityChanged(state)
            }
        }

        // In the compact story block, shopping, highlighted products and chat are hidden.
        if (isInCompactStoryBlockView()) {
            hideElementsInStoryBlock()
        }

        // Sent after all collectors are launched, so actions emitted in response have a collector
        // attached.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiLoaded)
        playerSharedViewModel.onUpdateFeedElementState()
    }

    override fun onResume() {
        super.onResume()
        // Proceed only if scope was found for livestream Id
        if (initializationSkipped) {
            return
        }
        // Example: if this page is visible and was playing at onPause, OnUiResumed(true, true)
        // lets playback continue; a hidden page sends false.
        val isVisibleItem = livestream.elementId == playerSharedViewModel.visibleElementId.value
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiResumed(isVisibleItem, wasPlayingBeforeOnPause))
    }

    override fun onPause() {
        if (initializationSkipped) {
            super.onPause()
            return
        }
        // && binds tighter than ||, so this reads (API 24+ and not in picture-in-picture) or below
        // API 24; in picture-in-picture the replay is not paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            !requireActivity().isInPictureInPictureMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        ) {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnUiPaused)
        }
        // Recorded after the pause event, so it is true only when this page is visible and the
        // player still reports playing.
        wasPlayingBeforeOnPause = livestream.elementId == playerSharedViewModel.visibleElementId.value && player.isPlaying()
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (initializationSkipped) {
            return
        }
        // Only the visible page changes layout; other pages in the pager are left alone.
        val currentVisibleItem = playerSharedViewModel.visibleElementId.value
        if (currentVisibleItem != livestream.elementId) return
        if (playerMode == PlayerMode.FULL_BLEED_MODE) return
        // Entering picture-in-picture forces full bleed, and leaving restores the configured
        // playerMode.
        videoPlayerView.setPlayerMode(
            mode = if (isInPictureInPictureMode) PlayerMode.FULL_BLEED_MODE else playerMode,
            playerContainer = binding.container,
        )
    }

    override fun onStop() {
        super.onStop()
        // Proceed only if scope was found for livestream Id
        if (initializationSkipped) {
            return
        }
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiStopped)
    }

    override fun onSeekToListener(seekToPosition: Int) {
        // The same position goes to the player and to the view model, so replay events are reset
        // to match the new playback point.
        binding.videoPlayerView.seekTo(seekToPosition.toLong())
        viewModel.onEvent(ReplayViewModel.UiEvent.OnResetToReplayEventPosition(seekToPosition.toLong()))
    }

    override fun onProgressChanged(progress: Progress) {
        // Each progress tick advances the replay event position to progress.current.
        viewModel.onEvent(ReplayViewModel.UiEvent.OnProceedReplayEventPosition(progress.current))
    }

    override fun onPlayerEvent(playerState: PlayerState, playable: Playable, player: Player) {
        // With talkback on, no end event is sent; Prepare sets RepeatMode.ONE in that case, so the
        // replay loops instead of advancing.
        if (playerState is PlayerState.Ended && !requireContext().isTalkbackEnabled()) {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoEnded)
        }
    }

    private fun handleViewModelAction(action: ReplayViewModel.Action) {
        when (action) {
            is ReplayViewModel.Action.Prepare -> {
                // Talkback forces repeating the one item; otherwise the shared repeat mode is
                // used.
                videoPlayerView.setRepeatMode(if (requireContext().isTalkbackEnabled()) RepeatMode.ONE else playerSharedViewModel.getRepeatMode())
                videoPlayerView.prepare(action.playable, action.playWhenReady, action.skipsTo)
            }

            is ReplayViewModel.Action.Play -> videoPlayerView.play()

            is ReplayViewModel.Action.Pause -> videoPlayerView.pause()

            is ReplayViewModel.Action.PlayWithSkipsTo -> {
                // This action seeks with seekToSecond, unlike onSeekToListener, which calls
                // seekTo.
                videoPlayerView.seekToSecond(action.skipsTo)
                videoPlayerView.play()
            }

            is ReplayViewModel.Action.PrepareShopping -> shoppingOverlay.prepare(livestream, action.products, action.productKeyMoments, lifecycle, childFragmentManager)

            is ReplayViewModel.Action.OpenProduct -> {
                shoppingOverlay.showProductDetails(action.product)
                // Enabled so the next back press closes the product details through the overlay.
                onBackPressedCallback.isEnabled = true
            }

            is ReplayViewModel.Action.OpenShopping -> shoppingOverlay.openProductList()

            is ReplayViewModel.Action.CloseShopping -> {
                // The overlay is sent a back press and then hidden.
                shoppingOverlay.backButtonPressed()
                shoppingOverlay.hide()
            }

            ReplayViewModel.Action.RequestHydration -> shoppingOverlay.requestHydration()

            ReplayViewModel.Action.Reset -> resetPlayer()

            is ReplayViewModel.Action.ToggleProductSoldOut -> shoppingOverlay.toggleProductSoldOut(action.productInternalId, action.isSoldOut)
        }
    }

    private fun resetPlayer() {
        videoPlayerView.stop()
    }

    private fun handleVisibilityChanged(visibleElementId: String) {
        // Example: visibleElementId equal to this livestream's elementId sends
        // OnUiVisibilityChanged(true); any other id sends false.
        val isCurrentItemVisible = livestream.elementId == visibleElementId
        viewModel.onEvent(ReplayViewModel.UiEvent.OnUiVisibilityChanged(isCurrentItemVisible))
    }

    private fun initChatComponents(binding: FwLivestreamPlayerFragmentReplayBinding) {
        if (isInCompactStoryBlockView()) {
            return
        }
        // Chat widgets are initialised only outside the compact story block, where they are also
        // hidden.
        binding.messageListView.init()
        binding.pinnedMessage.init()
    }

    private fun hideElementsInStoryBlock() {
        binding.btnShoppingBag.visibility = View.GONE
        binding.highlightProducts.visibility = View.GONE
        binding.messageListView.visibility = View.GONE
        binding.pinnedMessage.visibility = View.GONE
    }

    private fun initChatMessageView() {
        if (isInCompactStoryBlockView()) {
            return
        }
        binding.messageListView.onChatMessagesClickListener = object : ChatMessagesView.ChatMessagesClickListener {
            override fun onChatMessagesClick() {
                // A tap on the chat messages sends the same OnPrevClicked event as the
                // previous-video arrow.
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
            }
        }
    }

    private fun initHighlightProducts(binding: FwLivestreamPlayerFragmentReplayBinding) {
        if (isInCompactStoryBlockView()) {
            return
        }
        binding.highlightProducts.init { product ->
            viewModel.onEvent(ReplayViewModel.UiEvent.OnHighlightProductClicked(product))
            viewModel.onReplayEvent(ReplayEvent.ClickedHighlightedProduct)
        }
    }

    private fun initPipAwareContainer() {
        if (isInCompactStoryBlockView()) {
            return
        }
        binding.pipAwareContainer.init(embedInstanceId)
    }

    private fun initPreviousNextVideoLayoutManager() {
        // The lambdas are read on each call, so repeat mode and talkback changes are picked up
        // without rebuilding the manager.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            scopeComponent = this,
            feedElementId = livestream.elementId,
            videoPlayerView = videoPlayerView,
            repeatMode = { playerSharedViewModel.getRepeatMode() },
            isTalkbackEnabled = { requireContext().isTalkbackEnabled() },
            previousNextVideoLayoutBinding = binding.previousNextVideoLayout,
            onPreviousNextVideoClickListener = this,
        )
    }

    private fun initPlayer(binding: FwLivestreamPlayerFragmentReplayBinding): Player {
        // A new regular player is requested for this element and bound to the player view before
        // it is configured here.
        return playerOrchestrator.getNewRegularPlayer(livestream.elementId, binding.videoPlayerView).apply {
            if (playerMode == PlayerMode.FIT_MODE) {
                binding.videoPlayerView.init(
                    scope.scopeId,
                    this,
                    resizeMode = ResizeMode.FIT,
                )
                // Fit mode clips the container to its outline; the else branch makes it full
                // screen with zoom.
                binding.container.clipToOutline = true
            } else {
                binding.videoPlayerView.init(
                    scope.scopeId,
                    this,
                    resizeMode = ResizeMode.ZOOM,
                )
                binding.container.makeFullScreen()
            }
            // These registrations are what drive onPlayerEvent and onProgressChanged.
            addPlayerStateListener(this@ReplayFragment)
            addProgressListener(this@ReplayFragment)
        }
    }
    private fun initSeekbar(binding: FwLivestreamPlayerFragmentReplayBinding, observable: PlayerProgressObservable) {
        binding.replaySeekBar.init(observable)
        binding.replaySeekBar.setOnSeekBarListener(this)
        // The player view's own progress is hidden, so only the replay seek bar shows position.
        binding.videoPlayerView.hideProgress()
    }

    private fun initPlayPauseButton(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.btnPlayPause.init(player)
    }

    private fun initAnnouncement(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.announcement.init(player)
    }

    private fun initSubtitle() {
        binding.subtitleView.init(videoPlayerView)
    }

    private fun initShopping() {
        // Ties the overlay to this replay's scope id.
        shoppingOverlay.setParentScopeId(scope.scopeId)
        shoppingOverlay.setOnShoppingEventListener { event ->
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingEvent(event, livestream))
        }
        // Closing and opening the overlay are reported to both view models and switch back-press
        // handling off and on.
        shoppingOverlay.setOnDismissListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingClosed)
            onBackPressedCallback.isEnabled = false
        }
        shoppingOverlay.setOnShownListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingOpened)
            onBackPressedCallback.isEnabled = true
        }
    }

    private fun initShoppingBag(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // The shopping bag is hidden when the livestream has no products.
        binding.btnShoppingBag.visibility = if (livestream.products.isEmpty()) View.GONE else View.VISIBLE
        binding.btnShoppingBag.setOnSingleClick {
            viewModel.onEvent(ReplayViewModel.UiEvent.OnShoppingBagClicked)
        }
    }

    private fun initTitleBar(binding: FwLivestreamPlayerFragmentReplayBinding, player: Player) {
        binding.titleBar.close.init(
            onCloseClickListener = {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(livestream))
            },
            onFullscreenClickListener = { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked) },
            playbackSource = CloseView.PlaybackSource.Video(player),
        )
        // When the qualifier is false the toggle is hidden but still initialised below.
        binding.titleBar.muteToggle.visibility = if (isMuteButtonVisible) View.VISIBLE else View.GONE
        binding.titleBar.muteToggle.init(
            muteController = player,
            playable = livestream.toPlayable(),
            audioStateObservable = audioStateObservable,
        )

        // A null caption becomes an empty title.
        binding.titleBar.title.setTitle(livestream.elementCaption.orEmpty())

        binding.titleBar.more.init(livestream.elementLogo)
        binding.titleBar.more.setOnClickListener { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(livestream)) }

        // Replays always show the Replay badge and never a viewer count.
        binding.titleBar.liveBadge.setBadgeType(LiveBadgeView.BadgeType.Replay)

        binding.titleBar.viewerCount.visibility = View.GONE
    }

    private fun initViews(binding: FwLivestreamPlayerFragmentReplayBinding) {
        // The arrow manager is built first; the player is then created before every widget that
        // takes it as an argument.
        initPreviousNextVideoLayoutManager()
        initPipAwareContainer()
        initChatComponents(binding)
        initShopping()
        initShoppingBag(binding)
        initHighlightProducts(binding)

        player = initPlayer(binding)
        initTitleBar(binding, player)
        initSeekbar(binding, player)
        initPlayPauseButton(binding, player)
        initAnnouncement(binding, player)
        initChatMessageView()
        initSubtitle()
    }

    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    private fun isInCompactStoryBlockView() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(livestream))
    }

    override fun onPreviousVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
    }

    private fun setupAccessibilityListener(){
        // Fetched again on removal instead of cached; the same listener instance must be used for
        // removal to match.
        val accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun removeAccessibilityListener(){
        val accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    companion object {

        private const val LIVESTREAM_ID_ARG = "livestream_id_arg"

        /**
         * Stores the parent scope id under its own key next to the livestream id; onCreate throws
         * if the livestream id is absent.
         */
        fun newInstance(parentScopeId: String, livestreamId: String): ReplayFragment = ReplayFragment().apply {
            arguments = Bundle().apply {
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putString(LIVESTREAM_ID_ARG, livestreamId)
            }
        }
    }
}
