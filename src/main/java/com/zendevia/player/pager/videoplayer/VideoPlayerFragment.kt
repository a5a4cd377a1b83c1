/*
 * Hosts playback of one feed video: onCreate looks the Video up by id in a repository from its DI
 * scope, onCreateView inflates the binding, and the base class reaches its views through the
 * overridden getters. onViewCreated builds a VideoPlayerViewModel with that video as a DI
 * parameter and then collects two action streams, the view model's and the shared player view
 * model's, which drive the VideoPlayerView. Lifecycle, shopping and visibility callbacks are
 * forwarded to the view model. When the scope has no parent scope, most lifecycle hooks return
 * early and neither the video nor the view model is set.
 */
package com.zendevia.player.pager.videoplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.common.product.Product
import com.zendevia.common.secondsToMillis
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.getVideoId
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BaseShoppableVideoPlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.poll.presentation.PollView
import com.zendevia.player.common.widget.question.presentation.QuestionView
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.videoplayer.databinding.FwVideoPlayerVideoPlayerFragmentBinding
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel
import com.zendevia.player.pager.videoplayer.internal.VideoPlayerViewModel.Action
import com.zendevia.player.player.Player
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import kotlinx.coroutines.launch

internal class VideoPlayerFragment : BaseShoppableVideoPlayerFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter throws outside that
     * window.
     */
    private var _binding: FwVideoPlayerVideoPlayerFragmentBinding? = null

    /**
     * Created on first use from the video id, and kept for the fragment's lifetime.
     */
    override val scope: DiScope by lazy {
        videoPlayerFeatureScope(getVideoId())
    }
    /**
     * Built on first access, which reads both the video and videoPlayerView, so it needs onCreate
     * to have set the video and the binding to exist.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(video.elementId, videoPlayerView)
    }

    override val feedElement: FeedElement
        get() = video

    /**
     * Only assigned in onCreate when initialization is not skipped; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var video: Video
    private val binding: FwVideoPlayerVideoPlayerFragmentBinding
        get() = _binding!!

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView
    override val titleView: TitleView
        get() = binding.titleBar.title

    override val productCardsView: ProductCardsView
        get() = binding.productCardsView

    override val shoppingOverlay: ShoppingOverlay
        get() = binding.shoppingOverlay
    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val container: ConstraintLayout
        get() = binding.container
    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer
    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout
    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val closeView: CloseView
        get() = binding.titleBar.close

    /**
     * A video with null products yields an empty list.
     */
    override val products: List<Product>
        get() = video.products.orEmpty()

    override val videoTitle: String
        get() = video.elementCaption

    override val feedElementId: String
        get() = video.elementId

    override val playPauseController: PlayPauseController
        get() = binding.btnPlayPause

    private lateinit var viewModel: VideoPlayerViewModel

    /**
     * Starts true, so a resume that comes before any recorded pause is told playback was running.
     */
    private var wasPlayingBeforeOnPause: Boolean = true

    /**
     * True when the scope has no parent scope; onCreate, onViewCreated, onDestroyView, onPause and
     * onResume then skip their own work.
     */
    private val initializationSkipped get() = scope.parentScope == null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (initializationSkipped) return
        // Looks up the repository with an empty qualifier, and fails with an error naming the type
        // if the scope has none.
        val repositoryKey = createKey("", BasicFeedElementRepository::class.java)
        val repository = (scope.provideOrNull(repositoryKey, ParametersHolder())
            ?: error("No value found for type " + BasicFeedElementRepository::class.java)) as BasicFeedElementRepository
        // The cast throws ClassCastException if the element with this id is not a Video.
        video = repository.getFeedElementById(
            getVideoId()
        ) as Video
    }

    /** Inflate the view. */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FwVideoPlayerVideoPlayerFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (initializationSkipped) return
        // Playback is stopped and released while the binding still exists, because videoPlayerView
        // is read through it.
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    override fun onPause() {
        if (initializationSkipped) return super.onPause()
        // Records playing only if this fragment's element is the one the shared view model marks
        // as visible and the player is playing; it is read before super.onPause runs.
        wasPlayingBeforeOnPause =
            feedElementId == playerSharedViewModel.visibleElementId.value && player.isPlaying
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (initializationSkipped) return
        // Reports the current visibility together with the state recorded in onPause.
        viewModel.onResumed(isCurrentFragmentVisible(), wasPlayingBeforeOnPause)
    }

    override fun onShoppingClosed() {
        super.onShoppingClosed()
        viewModel.onShoppingClosed()
    }

    override fun onShoppingOpen() {
        super.onShoppingOpen()
        viewModel.onShoppingOpen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return
        // The video is handed to the view model factory as its single DI parameter.
        val parametersHolder = ParametersHolder(listOf(DiParameter(video)))
        val viewModelKey = createKey("", VideoPlayerViewModel::class.java)
        val factory = summonFactory(this, viewModelKey, parametersHolder) as ViewModelProvider.Factory
        // The key combines the view model key with the scope id, so each scope gets its own
        // VideoPlayerViewModel in this fragment's store.
        viewModel = ViewModelProvider(this, factory).get(
            getViewModelKey(viewModelKey, scope.scopeId),
            VideoPlayerViewModel::class.java
        )

        // The CTA button gets the video duration converted with secondsToMillis.
        binding.ctaButton.onViewCreated(video.duration.secondsToMillis())
        // In a compact story block the CTA, question and poll views are hidden, and the question
        // and poll views are also left uninitialized.
        binding.ctaButton.isVisible = !isInCompactViewStoryBlock

        initQuestionView(binding)
        binding.questionView.isVisible = !isInCompactViewStoryBlock

        initPollView(binding)
        binding.pollView.isVisible = !isInCompactViewStoryBlock

        binding.subtitleView.init(videoPlayerView)

        // Both collectors are launched before the view model is told the view exists.
        subscribeToActions()
        subscribeToSharedViewModelActions()
        viewModel.onViewCreated()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        viewModel.onVisibilityChanged(isVisible)
        // The poll is asked to expand only when the fragment becomes visible outside a compact
        // story block.
        if (isVisible && !isInCompactViewStoryBlock) {
            binding.pollView.requestExpand()
        }
    }

    private fun initQuestionView(binding: FwVideoPlayerVideoPlayerFragmentBinding) {
        if (isInCompactViewStoryBlock) return
        binding.questionView.apply {
            // The question view takes 0.7 of the width, and each open event is forwarded to the
            // view model.
            init(
                widthFraction = 0.7f,
                onOpened = {
                    viewModel.onQuestionOpened(it)
                }
            )
        }
    }

    private fun initPollView(binding: FwVideoPlayerVideoPlayerFragmentBinding) {
        if (isInCompactViewStoryBlock) return
        binding.pollView.init(0.7f, true)
    }

    private fun subscribeToActions() {
        // Runs in the view lifecycle scope, so collection is cancelled when the view is destroyed
        // and starts again on the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {

                    is Action.Prepare -> {
                        // With TalkBack on, the video repeats itself (RepeatMode.ONE) whatever
                        // repeat mode the shared view model holds.
                        videoPlayerView.setRepeatMode(if (requireContext().isTalkbackEnabled()) RepeatMode.ONE else playerSharedViewModel.getRepeatMode())
                        videoPlayerView.prepare(action.playable, action.playWhenReady)
                    }
                    Action.Start -> {
                        // A start request is dropped while shopping is open.
                        if (!isShoppingOpen) videoPlayerView.play()
                    }

                    Action.Pause -> {
                        videoPlayerView.pause()
                    }

                    Action.Resume -> {
                        videoPlayerView.resume()
                    }

                    is Action.SeekTo -> {
                        videoPlayerView.seekTo(action.position)
                    }

                    is Action.ReportVisibilityToCta -> {
                        binding.ctaButton.onPlayerVisibilityChanged(action.isVisible)
                    }
                }
            }
        }
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // A shared resume passes only visibility and leaves the other onResumed
                        // argument at its default.
                        viewModel.onResumed(isCurrentFragmentVisible())
                    }

                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        // A shared pause goes straight to the player view and does not go through
                        // the view model.
                        videoPlayerView.pause()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Stores the video id and the parent scope id in the arguments bundle, so they are still
         * there when the fragment is recreated.
         */
        fun newInstance(videoId: String, parentScopeId: String): VideoPlayerFragment {
            return VideoPlayerFragment().apply {
                this.arguments = Bundle().apply {
                    putString("VIDEO_ID_ARG", videoId)
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                }
            }
        }
    }
}
