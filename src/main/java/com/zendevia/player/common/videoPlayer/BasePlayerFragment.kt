/*
 * Builds the playback screen for one feed element and routes its user actions as UI events to a
 * shared view model. Subclasses supply the views and the player through abstract properties. The
 * base class reads them in onViewCreated, so they must be ready by then. Setup runs in a fixed
 * order: player mode, widgets, the feed-state update, the previous/next manager, the optional PIP
 * layout, then two flow collectors and a touch-exploration listener. Lifecycle callbacks pause the
 * video, and every setup or pause path returns early when the scope has no parent.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.layoutManager.PreviousNextVideoLayoutManager
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.setPlayerMode
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.TalkbackSupport
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.player.Player
import com.zendevia.uikit.resizeMode
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The previous/next layout manager is built with this fragment as its click listener, so arrow
 * taps come back here and become OnPrevClicked or OnNextClicked events that carry this fragment's
 * feed element.
 */
abstract class BasePlayerFragment : ScopeAwareFragment(), PreviousNextVideoLayoutManager.OnPreviousNextVideoClickListener {

    abstract val feedElement: FeedElement

    abstract val videoTitle: String

    abstract val container: ConstraintLayout

    abstract val pipAwareConstraintLayout: PipAwareConstraintLayout?

    abstract val player: Player

    abstract val videoPlayerView: VideoPlayerView

    abstract val titleView: TitleView

    abstract val muteToggle: MuteToggleView

    abstract val playPauseController: PlayPauseController?

    abstract val closeView: CloseView

    abstract val btnMore: MoreView

    abstract val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding

    /**
     * This is assigned only in onViewCreated, after the widgets are set up. If initialization is
     * skipped it stays unassigned, and any read of it throws UninitializedPropertyAccessException.
     */
    lateinit var previousNextVideoLayoutManager: PreviousNextVideoLayoutManager

    val playerOrchestrator: PlayerOrchestrator by lazyInject()

    val playerSharedViewModel: PlayerSharedViewModel by lazyInject()

    /**
     * This is evaluated on every read and not cached. onViewCreated uses it to decide whether the
     * PIP layout is initialized.
     */
    val isInCompactViewStoryBlock: Boolean
        get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    private val embedInstanceId: String by lazyInject("embedInstanceId")

    private val playerMode: PlayerMode by lazyInject()

    /**
     * This controls both the mute toggle's visibility and whether muteToggle.init runs at all.
     */
    private val isMuteButtonVisible: Boolean by lazyInject("MUTE_BUTTON_VISIBILITY_QUALIFIER")

    val storyBlockObservable: StoryBlockObservable by lazyInject()

    private val audioStateObservable: AudioStateObservable by lazyInject()

    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    // Without a parent scope the player did not set this fragment up, so its setup is skipped.
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * The callback runs on the view lifecycle scope and changes Talkback mode on the play/pause
     * controller and the previous/next manager. The controller is changed only when it implements
     * TalkbackSupport.
     */
    private val accessibilityStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            viewLifecycleOwner.lifecycleScope.launch {
                val isTalkbackEnabled = requireContext().isTalkbackEnabled()
                // Widgets switch mode only when the touch-exploration flag and isTalkbackEnabled
                // agree. For example, enabled=true with isTalkbackEnabled false matches neither
                // branch, so nothing changes.
                if (isEnabled && isTalkbackEnabled) {
                    (playPauseController as? TalkbackSupport)?.setTalkbackMode(true)
                    previousNextVideoLayoutManager.setTalkbackMode(true)
                } else if (!isEnabled && !isTalkbackEnabled) {
                    (playPauseController as? TalkbackSupport)?.setTalkbackMode(false)
                    previousNextVideoLayoutManager.setTalkbackMode(false)
                }
            }
        }

    abstract fun onVisibilityChanged(visible: Boolean)

    /**
     * @return true if current FeedElement is the same as the one that is visible in the feed.
     */
    fun isCurrentFragmentVisible(): Boolean {
        // The check reads the current value of visibleElementId at call time and does not observe
        // later changes.
        return feedElement.elementId == playerSharedViewModel.visibleElementId.value
    }

    /**
     * Sets up PIP support on feed element.
     */
    private fun initPipAwareConstraintLayout() {
        // A subclass that returns null for the PIP layout gets no PIP setup.
        pipAwareConstraintLayout?.init(embedInstanceId)
    }

    private fun initPreviousNextVideoLayoutManager() {
        // The repeat-mode and Talkback arguments are lambdas, so the manager reads the current
        // values each time it asks instead of values captured at creation. A null element id is
        // passed as an empty string.
        previousNextVideoLayoutManager = PreviousNextVideoLayoutManager(
            scopeComponent = this,
            feedElementId = feedElement.elementId.orEmpty(),
            videoPlayerView = videoPlayerView,
            repeatMode = { playerSharedViewModel.getRepeatMode() },
            isTalkbackEnabled = { requireContext().isTalkbackEnabled() },
            previousNextVideoLayoutBinding = previousNextPreviousVideoBinding,
            onPreviousNextVideoClickListener = this
        )
    }

    override fun onDetach() {
        // Removal runs in both onDestroyView and onDetach, and also when the listener was never
        // added. An extra removal only makes the AccessibilityManager call return false.
        removeAccessibilityListener()
        super.onDetach()
    }

    override fun onDestroyView() {
        removeAccessibilityListener()
        super.onDestroyView()
    }

    private fun removeAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    private fun setupAccessibilityListener() {
        val accessibilityManager =
            requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(accessibilityStateChangeListener)
    }

    /**
     * Sets up Fit/FullScreen mode.
     */
    private fun setupPlayerMode() {
        // FIT_MODE always uses ResizeMode.FIT and clips the container to its outline. Every other
        // mode uses the element's own resize mode and makes the container full screen.
        if (playerMode == PlayerMode.FIT_MODE) {
            videoPlayerView.init(scope.scopeId, player, ResizeMode.FIT)
            container.clipToOutline = true
        } else {
            videoPlayerView.init(scope.scopeId, player, feedElement.resizeMode)
            container.makeFullScreen()
        }
    }

    private fun setupWidgets() {
        muteToggle.visibility = if (isMuteButtonVisible) View.VISIBLE else View.GONE
        // The toggle is initialized only when it is shown, so a hidden toggle never receives the
        // player or the audio state.
        if (isMuteButtonVisible) {
            muteToggle.init(player, feedElement.toPlayable(), audioStateObservable)
        }

        playPauseController?.init(player)
        // A tap on the video toggles playback only when a play/pause controller exists. Without
        // one, no click listener is set on the video view.
        playPauseController?.let {
            videoPlayerView.setOnClickListener {
                videoPlayerView.playPause()
            }
        }
        // Accessibility services skip the video surface itself.
        videoPlayerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        // When playback ends, the view model receives OnVideoEnded and handles what comes next.
        videoPlayerView.setOnPlaybackEndedListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnVideoEnded)
        }

        btnMore.init(feedElement.elementLogo)
        btnMore.setOnClickListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(feedElement))
        }

        // The first lambda handles close, and the second handles the full-screen request.
        closeView.init(
            { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(feedElement)) },
            { playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnFullScreenClicked) }, CloseView.PlaybackSource.Video(player)
        )
        titleView.setTitle(videoTitle)
    }

    override fun onNextVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(feedElement))
    }

    override fun onPause() {
        super.onPause()
        if (initializationSkipped) {
            return
        }

        // If in PIP mode, just skip onPause
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || requireActivity().isInPictureInPictureMode.not()) {
            videoPlayerView.pause()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Do not perform any actions in PIP mode if the current item is not visible
        if (playerSharedViewModel.visibleElementId.value != feedElement.elementId) {
            return
        }

        // If FullBleedMode, no UI changes
        if (playerMode == PlayerMode.FULL_BLEED_MODE) {
            return
        }

        // Switch from Fit mode to FullBleed mode and back.
        if (isInPictureInPictureMode) {
            videoPlayerView.setPlayerMode(PlayerMode.FULL_BLEED_MODE, container)
        } else {
            videoPlayerView.setPlayerMode(playerMode, container)
        }
    }

    override fun onPreviousVideoClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(feedElement))
    }

    override fun onStop() {
        super.onStop()
        if (initializationSkipped) {
            return
        }

        // Unlike onPause, this pauses even while in picture-in-picture.
        videoPlayerView.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) {
            return
        }

        // setupPlayerMode initializes the video view with the player before setupWidgets attaches
        // click and playback-ended listeners to that view.
        setupPlayerMode()
        setupWidgets()
        playerSharedViewModel.onUpdateFeedElementState()
        initPreviousNextVideoLayoutManager()

        if (!isInCompactViewStoryBlock) {
            initPipAwareConstraintLayout()
        }

        // collectLatest cancels an unfinished arrow check when a newer last-item state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.lastFeedItemFlow.collectLatest { state ->
                previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(state)
            }
        }
        // The listener is registered only after previousNextVideoLayoutManager is assigned,
        // because its callback calls the manager.
        setupAccessibilityListener()

        // launchWhenStarted suspends collection while the view lifecycle is below STARTED. Each
        // emitted id reports true only when it equals this fragment's element id, so with ids "a"
        // and "b" the fragment for "a" receives onVisibilityChanged(false) when "b" is emitted.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            playerSharedViewModel.visibleElementId.collect { elementId ->
                onVisibilityChanged(feedElement.elementId == elementId)
            }
        }
    }
}
