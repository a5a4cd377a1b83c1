/*
 * Shows a livestream trailer with a countdown, on top of the shared player fragment base. onCreate
 * reads the livestream id from the arguments and uses it to build the DI scope, then looks up the
 * Livestream in a repository from that scope. The layout's views are handed to the base class
 * through the overridden properties. Lifecycle events go to TrailerViewModel, whose actionFlow
 * answers with actions that prepare the looping trailer, set up the countdown, or play and pause
 * the video; resume and pause actions from the shared view model are routed in as well. When the
 * scope has no parent, onCreate, onViewCreated, onPause, onResume and onDestroyView skip their own
 * work and livestream is never set.
 */
package com.zendevia.player.pager.livestreamplayer.trailer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.pip.PipAwareConstraintLayout
import com.zendevia.player.common.videoPlayer.BasePlayerFragment
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.close.CloseView
import com.zendevia.player.common.widget.more.MoreView
import com.zendevia.player.common.widget.mute.MuteToggleView
import com.zendevia.player.common.widget.playpause.PlayPauseController
import com.zendevia.player.common.widget.title.TitleView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLivestreamTrailerBinding
import com.zendevia.player.pager.livestreamplayer.internal.trailer.TrailerViewModel
import com.zendevia.player.pager.livestreamplayer.internal.trailer.livestreamTrailerScope
import com.zendevia.player.player.Player
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.launch

internal class TrailerFragment : BasePlayerFragment() {

    private var _binding: FwLivestreamPlayerFragmentLivestreamTrailerBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only in onCreate when initialization is not skipped; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var livestream: Livestream

    private lateinit var livestreamId: String

    /**
     * Lazy because it needs livestreamId, so onCreate assigns that id before calling super or
     * checking initializationSkipped.
     */
    override val scope: DiScope by lazy { livestreamTrailerScope(livestreamId) }

    private val viewModel: TrailerViewModel by lazyViewModel()

    /**
     * Created on first access for this livestream and bound to videoPlayerView, so both livestream
     * and the binding must exist by then.
     */
    override val player: Player by lazy {
        playerOrchestrator.getNewRegularPlayer(
            contentId = livestream.elementId,
            playerView = videoPlayerView
        )
    }
    override val muteToggle: MuteToggleView
        get() = binding.titleBar.muteToggle

    override val btnMore: MoreView
        get() = binding.titleBar.more

    override val container: ConstraintLayout
        get() = binding.container

    override val videoPlayerView: VideoPlayerView
        get() = binding.videoPlayerView

    override val closeView: CloseView
        get() = binding.titleBar.close

    override val pipAwareConstraintLayout: PipAwareConstraintLayout
        get() = binding.pipAwareContainer

    override val previousNextPreviousVideoBinding: FwPlayerCommonNextPreviousVideoBinding
        get() = binding.previousNextVideoLayout

    override val titleView: TitleView
        get() = binding.titleBar.title

    override val feedElement: FeedElement
        get() = livestream

    override val videoTitle: String
        get() = livestream.elementCaption.orEmpty()

    override val playPauseController: PlayPauseController
        get() = binding.btnPlayPause

    /**
     * When true, the lifecycle hooks that check it do no setup and livestream stays unset.
     */
    private val initializationSkipped: Boolean
        get() = scope.parentScope == null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing argument fails fast here with IllegalArgumentException carrying this message.
        livestreamId = requireNotNull(arguments?.getString(LIVESTREAM_ID_ARG)) {
            "Cannot proceed without livestream id!"
        }
        super.onCreate(savedInstanceState)

        if (initializationSkipped) return

        // A missing repository throws IllegalStateException; the cast below throws
        // ClassCastException if the element with this id is not a Livestream.
        val repository: BasicFeedElementRepository = scope.provideOrNull(
            createKey("", BasicFeedElementRepository::class.java),
            ParametersHolder()
        ) ?: error("No value found for type ${BasicFeedElementRepository::class.java}")
        livestream = repository.getFeedElementById(livestreamId) as Livestream
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FwLivestreamPlayerFragmentLivestreamTrailerBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (initializationSkipped) return

        // Runs in the view lifecycle scope, so collection is cancelled when the view is destroyed
        // and actions do not reach a released binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect(::handleViewModelAction)
        }
        subscribeToSharedViewModelActions()
        // Comes after both collectors are launched, so the view model's responses have a
        // subscriber.
        viewModel.onViewCreated()
    }

    /**
     * Unlike the other hooks, this one is forwarded even when initialization is skipped.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        viewModel.onVisibilityChanged(visible)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (initializationSkipped) return

        // The player view is stopped and released before the binding is cleared, because
        // videoPlayerView is read through the binding.
        videoPlayerView.stop()
        videoPlayerView.release()
        _binding = null
    }

    /**
     * Starts as true, so an onResume that has no earlier onPause asks for autoplay.
     */
    private var wasPlayingBeforeOnPause: Boolean = true

    override fun onPause() {
        if (initializationSkipped) return super.onPause()

        // The && short-circuits, so the lazy player is only touched when this trailer is the
        // visible element. If another pager element is visible, the value is false even if this
        // player is still playing.
        wasPlayingBeforeOnPause = livestream.elementId == playerSharedViewModel.visibleElementId.value && player.isPlaying()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped) return

        // The visibility decides whether this counts as resumed, and the state saved in onPause
        // decides autoplay.
        viewModel.onResumed(
            isResumed = isCurrentFragmentVisible(),
            autoPlay = wasPlayingBeforeOnPause
        )
    }

    private fun handleViewModelAction(action: TrailerViewModel.Action) {
        when (action) {
            is TrailerViewModel.Action.InitializeVideo -> with(action) {
                // RepeatMode.ONE keeps the trailer looping.
                videoPlayerView.setRepeatMode(RepeatMode.ONE)
                videoPlayerView.prepare(
                    livestream.trailer.toPlayable(),
                    false
                )
            }
            is TrailerViewModel.Action.InitializeCountDown -> with(action) {
                // The countdown target, theme and texts all come from the action.
                binding.countDown.init(goalDateTime, isDarkMode, eventTitle, eventDescription)
            }
            is TrailerViewModel.Action.PauseVideo -> videoPlayerView.pause()
            is TrailerViewModel.Action.PlayVideo -> videoPlayerView.play()
        }
    }

    private fun subscribeToSharedViewModelActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            playerSharedViewModel.actionFlow.collect { action ->
                when (action) {
                    is PlayerSharedViewModel.Action.ResumePlayer -> {
                        // Only visibility is re-evaluated here, and autoPlay is left to the view
                        // model's default rather than wasPlayingBeforeOnPause.
                        viewModel.onResumed(isCurrentFragmentVisible())
                    }
                    is PlayerSharedViewModel.Action.PausePlayer -> {
                        // The view is paused directly, without updating wasPlayingBeforeOnPause.
                        videoPlayerView.pause()
                    }
                    else -> Unit
                }
            }
        }
    }

    companion object {
        /**
         * onCreate reads the id back with the same key that newInstance writes it under.
         */
        private const val LIVESTREAM_ID_ARG = "livestream_id_arg"

        /**
         * Use this factory so the arguments that onCreate requires are present.
         */
        fun newInstance(
            parentScopeId: String,
            livestreamId: String
        ): TrailerFragment {
            val fragment = TrailerFragment()
            val args = Bundle()
                .apply {
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putSerializable(LIVESTREAM_ID_ARG, livestreamId)
                }
            fragment.arguments = args

            return fragment
        }
    }
}
