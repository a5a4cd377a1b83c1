/*
 * Plays a before-video ad through an ad-capable player and keeps the shoppable UI locked while the
 * ad runs. onCreate resolves the ad element from the repository by video id, and onViewCreated
 * builds the view model, wires the views and starts two collectors. It then dispatches the first
 * prepare action. Player commands go out through viewModel.dispatch and come back through
 * viewModel.actionFlow, where the collector turns them into videoPlayerView calls. IMA events
 * switch the UI: Started freezes navigation, controls and swiping, while completion or an ad error
 * restores them and changes the resize mode after a short delay.
 */
package com.zendevia.ads.player.ima

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.ads.player.databinding.FwAdsPlayerImaFragmentBinding
import com.zendevia.ads.player.ima.internal.ImaAdsViewModel
import com.zendevia.ads.player.ima.internal.InitializePlayerAction
import com.zendevia.ads.player.ima.internal.PauseAction
import com.zendevia.ads.player.ima.internal.PlayAction
import com.zendevia.ads.player.ima.internal.PlayerVisibilityAction
import com.zendevia.ads.player.ima.internal.PrepareVideoAction
import com.zendevia.ads.player.ima.internal.ReleasePlayerAction
import com.zendevia.ads.player.ima.internal.ResumeAction
import com.zendevia.ads.player.ima.internal.SeekToStartAction
import com.zendevia.ads.player.imaAdsPlayerFeatureScope
import com.zendevia.ads.player.internal.log.AdsPlayerLogger
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.ads.AdsError
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.errors.PlayerError
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import com.zendevia.uikit.resizeMode
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Uses the base fragment for shopping and player views, and registers itself as the IMA ad
 * listener and the playback error listener, so it gets ad events and player errors directly.
 */
@Suppress("TooManyFunctions", "LargeClass")
class ImaVideoPlayerFragment : BaseShoppableVideoPlayerFragment(), ImaAdListener, ErrorListener {

    // Injected
    override val scope: DiScope by lazy {
        // Built on first access from the video id in the arguments, so arguments must be set
        // before any lifecycle method touches the scope.
        imaAdsPlayerFeatureScope(getVideoId())
    }
    /**
     * This and the next two dependencies are looked up in the scope on first use and throw
     * IllegalStateException if the scope has no binding for the type.
     */
    private val logger: AdsPlayerLogger by lazy {
        (scope.provideOrNull(createKey("", AdsPlayerLogger::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${AdsPlayerLogger::class.java}")) as AdsPlayerLogger
    }
    private val errorReporter: FwErrorReporter by lazy {
        (scope.provideOrNull(createKey("", FwErrorReporter::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${FwErrorReporter::class.java}")) as FwErrorReporter
    }
    private val playerMode: PlayerMode by lazy {
        (scope.provideOrNull(createKey("", PlayerMode::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${PlayerMode::class.java}")) as PlayerMode
    }

    // View
    private var _binding: FwAdsPlayerImaFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    internal val binding: FwAdsPlayerImaFragmentBinding
        get() = _binding!!
    /**
     * Evaluated once: it creates the player if none exists yet and keeps the instance it saw at
     * first access, even if adSupportedPlayer is later reset and replaced.
     */
    override val player: Player by lazy {
        if (adSupportedPlayer == null) initializePlayer()
        adSupportedPlayer!!
    }

    // ViewModel
    internal lateinit var viewModel: ImaAdsViewModel

    // Data
    private lateinit var beforeVideoAd: BeforeVideoAd

    /**
     * Null until initializePlayer creates it; ReleasePlayerAction sets it back to null so the next
     * InitializePlayerAction builds a fresh one.
     */
    internal var adSupportedPlayer: Player? = null

    /**
     * Set in onViewCreated to the opposite of compact story-block mode; unFreezeUi uses it to
     * decide whether the question, poll and CTA views reappear.
     */
    private var isFullscreen = false
    /**
     * False until all ads complete or an ad error occurs, and reset to false on each Started
     * event; it gates the video-ended event, error unfreezing and menu-driven freezing.
     */
    private var isAdFinished = false
    /**
     * True while an ad is playing; the More button click is ignored until adCompleted clears it.
     */
    private var freezeFunctionality = false

    // Handler
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A scope without a parent means this fragment was not set up for playback, so each guarded
     * lifecycle method returns before touching the view model or the ad element.
     */
    private val initializationSkipped get() = scope.parentScope == null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves beforeVideoAd uninitialized, so later code that reads it must sit
        // behind the same guard.
        if (initializationSkipped) return

        val repository = (scope.provideOrNull(createKey("", BasicFeedElementRepository::class.java), ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${BasicFeedElementRepository::class.java}"))
            as BasicFeedElementRepository
        // Any element that is not a BeforeVideoAd, including a missing one, makes the fragment
        // fail with IllegalArgumentException.
        beforeVideoAd =
            when (val feedElement = repository.getFeedElementById(getVideoId())) {
                is BeforeVideoAd -> feedElement
                else -> throw IllegalArgumentException("Cannot proceed without video!")
            }
    }

    /**
     * Keeps the inflated binding so the binding getter and the overridden view properties can
     * reach it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FwAdsPlayerImaFragmentBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        if (initializationSkipped) return
        // Drops any pending delayed resize so it cannot run against a view that is being released.
        handler.removeCallbacksAndMessages(null)
        videoPlayerView.stop()
        videoPlayerView.release()
        // Cleared last, because the stop and release calls above reach the player view through the
        // binding.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        // Resumes only when shopping is closed, viewModel.visibility is not visible, and the
        // player is not both fullscreen and in a compact story block; for example, fullscreen
        // outside compact mode still resumes.
        if (isCurrentFragmentVisible()) {
            if (!viewModel.isShoppingOpen && !viewModel.visibility.isVisible &&
                (!viewModel.fullscreenState.isInFullscreen() || !viewModel.storyBlockState.isInCompactStoryBlockView())
            ) {
                viewModel.dispatch(ResumeAction)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return

        val key = createKey("", ImaAdsViewModel::class.java)
        // The view-model key combines the type key with the scope id, so each scope gets its own
        // ImaAdsViewModel in this fragment's store, created with the ad element as its parameter.
        viewModel = (summonFactory(key, ParametersHolder(listOf(DiParameter(beforeVideoAd)))) as ViewModelProvider.Factory)
            .let { factory ->
                ViewModelProvider(this, factory).get(key.getViewModelKey(scope.scopeId), ImaAdsViewModel::class.java)
            }

        // Setup rest of the views
        videoPlayerView.setOnPlaybackEndedListener {
            // Playback that ends while the ad is still running does not advance the feed; only the
            // end after the ad finished is reported.
            if (isAdFinished) playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoEnded)
        }
        binding.titleBar.more.setOnClickListener {
            handleFreezeFunctionality {
                playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(feedElement))
            }
        }

        videoPlayerView.addErrorListener(this)
        // The CTA button receives the element's duration in seconds converted to milliseconds.
        binding.ctaButton.onViewCreated(beforeVideoAd.duration.secondsToMillis())
        initQuestionView(binding)
        initPollView(binding)
        binding.subtitleView.init(videoPlayerView)

        // Both collectors start before the first prepare dispatch below.
        subscribeToActions()
        subscribeToSharedViewModelActions()

        isFullscreen = !isInCompactViewStoryBlock

        // Autoplay follows the current visible state, so a fragment created off-screen prepares
        // without starting.
        viewModel.dispatch(PrepareVideoAction(viewModel.feedElement.toPlayable(), viewModel.visibleState.get()))
    }

    /**
     * Runs the action only while no ad is playing, and silently drops it otherwise.
     */
    private fun handleFreezeFunctionality(invoke: () -> Unit) {
        if (!freezeFunctionality) {
            invoke()
        }
    }

    /**
     * Acts only on an actual change. Becoming visible plays. Becoming hidden rebuilds the player:
     * release, initialize, prepare with autoplay false (visibleState was just set), pause, seek to
     * start, then tell the CTA button it is hidden.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (viewModel.visibleState.get() != visible) {
            viewModel.visibleState.set(visible)
            val playerAction = if (visible) {
                PlayAction
            } else {
                viewModel.dispatch(ReleasePlayerAction)
                viewModel.dispatch(InitializePlayerAction)
                viewModel.dispatch(PrepareVideoAction(viewModel.feedElement.toPlayable(), viewModel.visibleState.get()))
                viewModel.dispatch(PauseAction)
                viewModel.dispatch(SeekToStartAction())
                PlayerVisibilityAction(viewModel.visibleState.get())
            }

            viewModel.dispatch(playerAction)
        }
    }

    override fun onError(error: PlayerError, playable: Playable?) {
        // If the ad has not finished, the error ends the locked ad state visually; after it has
        // finished, the UI is already unfrozen.
        if (!isAdFinished) unFreezeUi()
        errorReporter.report(AdsError.PlaybackFailed(error.message))
    }

    /**
     * AllAdsCompleted and AdError both end the ad phase; an AdError is also reported and logged
     * remotely with the ad tag URL. Started locks the UI, and Loaded forces FIT scaling while the
     * ad plays.
     */
    override fun onImaAdEvent(event: ImaAdEvent) {
        if (event is ImaAdEvent.AllAdsCompleted) {
            adCompleted()
        } else if (event is ImaAdEvent.AdError) {
            adCompleted()
            errorReporter.report(AdsError.ImaAdFailed)
            logger.i("$event - ${beforeVideoAd.adTagUrl}", LogTarget.REMOTE)
        } else if (event is ImaAdEvent.Started) {
            freezeUi()
            freezeFunctionality = true
            isAdFinished = false
        } else if (event is ImaAdEvent.Loaded) {
            videoPlayerView.setResizeMode(ResizeMode.FIT)
        }
    }

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        // This flag and the one in onShoppingOpen let the resume checks skip resuming while
        // shopping is open.
        viewModel.isShoppingOpen = false
    }

    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.isShoppingOpen = true
    }

    /**
     * An element without an id asks the orchestrator for a player under an empty id.
     */
    private fun createAdSupportedPlayer() {
        adSupportedPlayer = playerOrchestrator
            .getNewAdsSupportedPlayer(beforeVideoAd.elementId.orEmpty(), this, videoPlayerView)
    }

    /**
     * Creates a player only when none exists, points the play/pause button and the player view at
     * it, and throws through !! if creation returned null.
     */
    internal fun initializePlayer() {
        if (adSupportedPlayer == null) createAdSupportedPlayer()
        adSupportedPlayer?.let { binding.btnPlayPause.updatePlayer(it) }
        videoPlayerView.setPlayerInstance(adSupportedPlayer!!)
    }

    private fun subscribeToActions() {
        // Collection is tied to the view lifecycle, so actions dispatched after onDestroyView are
        // not applied to the released view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    InitializePlayerAction -> initializePlayer()

                    is PrepareVideoAction -> prepareVideo(action.playable, action.visible)

                    PlayAction -> {
                        // Play and resume are suppressed while shopping is open; pause and seek
                        // always apply.
                        if (!isShoppingOpen) {
                            videoPlayerView.play()
                        }
                    }
                    PauseAction -> videoPlayerView.pause()
                    ResumeAction -> {
                        if (!isShoppingOpen) {
                            videoPlayerView.resume()
                        }
                    }
                    is SeekToStartAction -> videoPlayerView.seekTo(action.position)
                    ReleasePlayerAction -> {
                        videoPlayerView.release()
                        // Clearing the reference makes the next initializePlayer call create a new
                        // player rather than reuse the released one.
                        adSupportedPlayer = null
                    }
                    is PlayerVisibilityAction -> binding.ctaButton.onPlayerVisibilityChanged(action.visible)
                }
            }
        }
    }

    private fun initPollView(binding: FwAdsPlayerImaFragmentBinding) {
        // Poll and question views are not set up in compact story-block mode.
        if (isInCompactViewStoryBlock) return

        binding.pollView.init(0.7f, true)
    }

    private fun initQuestionView(binding: FwAdsPlayerImaFragmentBinding) {
        if (isInCompactViewStoryBlock) return

        // Expanding the question pauses playback and collapsing it resumes, but only while the
        // fragment is marked visible.
        binding.questionView.init(0.7f, { isExpanded ->
            if (viewModel.visibleState.get()) {
                viewModel.dispatch(if (isExpanded) PauseAction else ResumeAction)
            }
        })
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> if (isCurrentFragmentVisible()) {
                        if (!viewModel.isShoppingOpen && !viewModel.visibility.isVisible &&
                            (!viewModel.fullscreenState.isInFullscreen() || !viewModel.storyBlockState.isInCompactStoryBlockView())
                        ) {
                            viewModel.dispatch(ResumeAction)
                        }
                    }
                    is PlayerSharedViewModel.Action.PausePlayer -> videoPlayerView.pause()
                    else -> Unit
                }
            }
        }
    }

    /**
     * shouldAutoPlay is passed through unchanged as the player view's autoplay flag.
     */
    internal fun prepareVideo(playable: Playable, shouldAutoPlay: Boolean) {
        videoPlayerView.prepare(playable, shouldAutoPlay)
    }

    /**
     * Reverses freezeUi. Product cards return only if isProductCardsVisible allows it, and
     * question, poll and CTA only in fullscreen. The poll is asked to expand outside compact mode,
     * and swiping is unlocked.
     */
    private fun unFreezeUi() {
        binding.previousNextVideoLayout.nextVideoContainer.visibility = View.VISIBLE
        binding.previousNextVideoLayout.prevVideoContainer.visibility = View.VISIBLE
        binding.titleBar.more.visibility = View.VISIBLE
        binding.productCardsView.visibility =
            if (isProductCardsVisible()) View.VISIBLE else View.GONE
        binding.btnPlayPause.unfreeze()
        binding.titleBar.close.visibility = View.VISIBLE
        binding.titleBar.title.visibility = View.VISIBLE
        binding.questionView.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        binding.pollView.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        if (!isInCompactViewStoryBlock) binding.pollView.requestExpand()
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeUnLockRequired)
        binding.titleBar.spacer.visibility = View.GONE
        binding.ctaButton.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        binding.subtitleView.visibility = View.VISIBLE
    }

    /**
     * Hides navigation, title-bar controls, product cards and interactive overlays, freezes
     * play/pause, shows the spacer and asks the shared view model to lock swiping.
     */
    private fun freezeUi() {
        binding.previousNextVideoLayout.nextVideoContainer.visibility = View.GONE
        binding.previousNextVideoLayout.prevVideoContainer.visibility = View.GONE
        binding.titleBar.more.visibility = View.GONE
        binding.productCardsView.visibility = View.GONE
        binding.btnPlayPause.freeze()
        binding.titleBar.close.visibility = View.GONE
        binding.titleBar.title.visibility = View.GONE
        binding.questionView.visibility = View.GONE
        binding.pollView.visibility = View.GONE
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeLockRequired)
        binding.titleBar.spacer.visibility = View.VISIBLE
        binding.ctaButton.visibility = View.GONE
        binding.subtitleView.visibility = View.GONE
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Each time the menu becomes visible before the ad has finished, the frozen state is
        // applied again.
        if (menuVisible && !isAdFinished) {
            freezeUi()
        }
    }

    /**
     * The CTA is told the current visibility first, then the flags are cleared so More clicks and
     * error handling see a finished ad, the UI is restored and the resize change is scheduled.
     */
    private fun adCompleted() {
        viewModel.dispatch(PlayerVisibilityAction(viewModel.visibleState.get()))
        freezeFunctionality = false
        isAdFinished = true
        unFreezeUi()
        changeResizeMode()
    }

    private fun changeResizeMode() {
        // Runs after CHANGE_RESIZE_MODE_DELAY_IN_MILLIS. FIT_MODE keeps FIT scaling; any other
        // mode switches from the FIT set on Loaded to the element's own resize mode.
        handler.postDelayed({
            if (playerMode == PlayerMode.FIT_MODE) {
                videoPlayerView.setResizeMode(ResizeMode.FIT)
            } else {
                videoPlayerView.setResizeMode(feedElement.resizeMode)
            }
        }, CHANGE_RESIZE_MODE_DELAY_IN_MILLIS)
    }

    override val feedElement: FeedElement
        get() = beforeVideoAd

    override val container: ConstraintLayout
        get() = binding.container

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val playPauseController: PlayPauseController
        get() = binding.btnPlayPause

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val closeView: CloseView
        get() = binding.titleBar.close

    /**
     * A null product list becomes empty, so product views never see null.
     */
    override val products: List<Product>
        get() = beforeVideoAd.products ?: emptyList()

    /**
     * A missing element id becomes an empty string.
     */
    override val feedElementId: String
        get() = feedElement.elementId.orEmpty()

    override val previousNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val videoTitle: String
        get() = beforeVideoAd.elementCaption

    override val productCardsView: ProductCardsView
        get() = binding.productCardsView

    override val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay

    companion object {
        /**
         * Stores the parent scope id and the video id in the arguments under fixed string keys.
         */
        fun newInstance(videoId: String, parentScopeId: String): ImaVideoPlayerFragment {
            val fragment = ImaVideoPlayerFragment()
            val args = Bundle().apply {
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putString("VIDEO_ID_ARG", videoId)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * The delay used by changeResizeMode, 100 ms after the ad completes.
         */
        private const val CHANGE_RESIZE_MODE_DELAY_IN_MILLIS = 100L
    }
}
