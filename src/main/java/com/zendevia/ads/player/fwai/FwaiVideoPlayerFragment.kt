/*
 * Plays one between-video ad inside the shared player framework and maps this layout's widgets
 * onto the base fragment's abstract views. onCreate loads the ad from a repository in the DI
 * scope. onViewCreated builds the FwaiViewModel with that ad, subscribes to its events and sends a
 * PrepareEvent. Each event from the view model's flow becomes a call on the VideoPlayerView.
 * Visibility changes, onResume and shared view model actions all send events through the view
 * model, so playback commands reach the player by that same route. When the scope has no parent,
 * the guarded lifecycle steps stop right after calling super.
 */
package com.zendevia.ads.player.fwai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.zendevia.ads.player.getFwaiAdsPlayerFeatureScope
import com.zendevia.ads.player.databinding.FwAdsPlayerFwaiFragmentBinding
import com.zendevia.ads.player.fwai.internal.FwaiViewModel
import com.zendevia.ads.player.fwai.internal.PauseEvent
import com.zendevia.ads.player.fwai.internal.PlayEvent
import com.zendevia.ads.player.fwai.internal.PlayerVisibilityEvent
import com.zendevia.ads.player.fwai.internal.PrepareEvent
import com.zendevia.ads.player.fwai.internal.ResumeEvent
import com.zendevia.ads.player.fwai.internal.SeekToStartEvent
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.secondsToMillis
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BasePlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.player.Player
import com.zendevia.uikit.toPlayable

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class FwaiVideoPlayerFragment : BasePlayerFragment() {

    private var _binding: FwAdsPlayerFwaiFragmentBinding? = null

    /**
     * Set in onCreate. Reading it earlier, for example through player, feedElement or videoTitle,
     * throws because it is lateinit, and it stays unset when initialization is skipped.
     */
    private lateinit var video: BetweenVideoAd

    override val scope: DiScope = getFwaiAdsPlayerFeatureScope()

    private lateinit var viewModel: FwaiViewModel

    /**
     * Created on first access, so video must already be loaded; a null elementId is passed as an
     * empty string.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(video.elementId.orEmpty(), videoPlayerView)
    }

    override val feedElement: FeedElement
        get() = video

    override val videoTitle: String
        get() = video.elementCaption

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val container: ConstraintLayout
        get() = binding.container

    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val closeView: CloseView
        get() = binding.titleBar.close

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val btnMore: MoreView
        get() = binding.titleBar.more

    /**
     * Returns null, so this fragment gives the base class no play/pause control.
     */
    override val playPauseController: PlayPauseController?
        get() = null

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    /**
     * True when the feature scope has no parent. onCreate, onViewCreated, onResume and
     * onDestroyView then return right after super; onCreateView and onVisibilityChanged have no
     * such guard.
     */
    private val isInitializationSkipped: Boolean
        get() = scope.parentScope == null

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding: FwAdsPlayerFwaiFragmentBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A skipped scope leaves video unset, so nothing below may run.
        if (isInitializationSkipped) return

        val videoId = getVideoId()
        // The repository is looked up with an empty qualifier, and a missing binding throws at
        // once instead of leaving video unset.
        val repository = scope.provideOrNull(
            createKey("", BasicFeedElementRepository::class.java), ParametersHolder()
        ) ?: throw IllegalStateException("No value found for type ${BasicFeedElementRepository::class.java}")
        val feedElementId =
            (repository as BasicFeedElementRepository).getFeedElementById(videoId) ?: run {
                throw IllegalArgumentException("Cannot proceed without video!")
            }
        // The cast requires the element for this id to be a BetweenVideoAd; any other FeedElement
        // type throws ClassCastException.
        video = feedElementId as BetweenVideoAd
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding =
            FwAdsPlayerFwaiFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // On a skipped scope the binding is not torn down here and _binding keeps its value.
        if (isInitializationSkipped) return

        // The badge and the player view are stopped and released before _binding is cleared,
        // because videoPlayerView reads through binding.
        binding.adBadge.destroy()
        videoPlayerView.stop()
        videoPlayerView.release()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isInitializationSkipped) return

        val key = createKey("", FwaiViewModel::class.java)
        // The factory gets video as a DI parameter, and the store key includes the scope id, so
        // each scope id gets its own view model in this fragment's store.
        viewModel = ViewModelProvider(
            this, summonFactory(key, ParametersHolder(listOf(DiParameter(video)))) as ViewModelProvider.Factory
        )[key.getViewModelKey(scope.scopeId), FwaiViewModel::class.java]
        binding.adBadge.init(scope.scopeId)

        // The ad duration is in seconds, so 15 becomes 15000 ms before it reaches the CTA button.
        binding.ctaButton.onViewCreated(video.duration.secondsToMillis())
        // The CTA button is hidden when the fragment is in a compact story block view.
        binding.ctaButton.isVisible = !isInCompactViewStoryBlock
        btnMore.isGone = true
        subscribeToActions()
        subscribeToSharedViewModelActions()

        // Sent only after both collectors have been launched.
        viewModel.send(PrepareEvent((viewModel.feedElement as FeedElement).toPlayable()))
    }

    override fun onResume() {
        super.onResume()

        if (isInitializationSkipped) return

        // Resumes only when this fragment is the one on screen and the more-options sheet is not
        // shown over it.
        if (isCurrentFragmentVisible()) {
            // avoid resuming while shown fullscreen inside a compact story block
            if (!viewModel.playerVisibility.isVisible && !(viewModel.fullscreenState.isInFullscreen() && viewModel.storyBlockState.isInCompactStoryBlockView())) {
                // The resume goes through the view model, so the event collector calls
                // videoPlayerView.resume().
                viewModel.send(ResumeEvent)
            }
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // Repeating the same visibility value does nothing. Going hidden sends PauseEvent, then
        // SeekToStartEvent, then PlayerVisibilityEvent(false), so the ad restarts from zero the
        // next time it plays.
        if (viewModel.visibleState.get() != isVisible) {
            viewModel.visibleState.set(isVisible)
            viewModel.send(if (isVisible) PlayEvent else PauseEvent)
            if (!isVisible) viewModel.send(SeekToStartEvent())
            viewModel.send(PlayerVisibilityEvent(viewModel.visibleState.get()))
        }
    }

    private fun subscribeToActions() {
        // Collection runs on the view lifecycle scope, so it is cancelled together with the view.
        // binding is only touched while that view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is PrepareEvent -> videoPlayerView.prepare(event.playable, event.playerOptions)
                    PlayEvent -> videoPlayerView.play()
                    PauseEvent -> videoPlayerView.pause()
                    ResumeEvent -> videoPlayerView.resume()
                    is SeekToStartEvent -> videoPlayerView.seekTo(0L)
                    is PlayerVisibilityEvent -> binding.ctaButton.onPlayerVisibilityChanged(event.isVisible)
                }
            }
        }
    }

    /**
     * Actions sent from outside this fragment to pause or resume it arrive here.
     */
    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.PausePlayer -> videoPlayerView.pause()
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // Resuming uses the same gate as onResume.
                        if (isCurrentFragmentVisible()) {
                            // avoid resuming while shown fullscreen inside a compact story block
                            if (!viewModel.playerVisibility.isVisible && !(viewModel.fullscreenState.isInFullscreen() && viewModel.storyBlockState.isInCompactStoryBlockView())) {
                                viewModel.send(ResumeEvent)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Both ids are stored under string-literal keys, so any code that reads these arguments
         * must use exactly the same strings.
         */
        fun newInstance(videoId: String, parentScopeId: String): FwaiVideoPlayerFragment {
            val fragment = FwaiVideoPlayerFragment()
            fragment.arguments = Bundle().apply {
                putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                putString("VIDEO_ID_ARG", videoId)
            }
            return fragment
        }
    }
}
