/*
 * Turns lifecycle, visibility, shopping and question events for one video into playback actions
 * that observers collect from actionsFlow. onViewCreated emits Prepare, and onVisibilityChanged
 * starts playback or pauses and rewinds it. onResumed and onQuestionOpened act only when the
 * shopping flag, the visibility state and the story block checks allow it.
 */
package com.zendevia.player.pager.videoplayer.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Video
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class VideoPlayerViewModel(
    private val videoId: String,
    private val moreOptionsViewHelper: MoreOptionsViewHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val feedElementRepository: BasicFeedElementRepository,
) : ViewModel() {

    /**
     * Set and cleared only by onShoppingOpen and onShoppingClosed; while it is true, onResumed
     * sends nothing.
     */
    private var isShoppingOpen: Boolean = false

    /**
     * Created without replay or extra buffer, so an action emitted while no one is collecting is
     * dropped rather than queued.
     */
    private val _actionsFlow = MutableSharedFlow<Action>()

    /**
     * Each action is emitted in its own viewModelScope coroutine, so callers never suspend.
     */
    private fun sendAction(action: Action) {
        viewModelScope.launch {
            _actionsFlow.emit(action)
        }
    }

    val actionsFlow: SharedFlow<Action> = _actionsFlow

    /**
     * Starts false, so a first onVisibilityChanged(false) sends nothing, while a first true sends
     * Start.
     */
    val latestVisibilityState = AtomicBoolean(false)

    fun onResumed(
        isOpenedInPager: Boolean,
        shouldBeResumed: Boolean = true,
    ) {
        if (isOpenedInPager
            && !isShoppingOpen
            && !moreOptionsViewHelper.isVisible
            && shouldResumeIfStoryBlock()
            && shouldBeResumed
        ) {
            sendAction(Action.Resume)
        }
    }

    fun onShoppingClosed() {
        isShoppingOpen = false
    }

    fun onShoppingOpen() {
        isShoppingOpen = true
    }

    fun onQuestionOpened(isOpened: Boolean) {
        // Question events are ignored while the video is hidden, so they cannot restart a hidden
        // player.
        if (!latestVisibilityState.get()) {
            return
        }

        sendAction(
            when {
                isOpened -> Action.Pause
                else -> Action.Resume
            }
        )
    }

    fun onViewCreated() {
        val videoFeedElement =
            feedElementRepository.getFeedElementById(videoId) as? Video

        // Throws IllegalArgumentException when the id is unknown or the element is not a Video;
        // otherwise Prepare is sent without auto play.
        requireNotNull(videoFeedElement) { "Feed element not a video" }

        sendAction(
            Action.Prepare(
                playable = videoFeedElement.toPlayable(),
                playWhenReady = false,
            )
        )
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        if (latestVisibilityState.get() == isVisible) {
            return
        }

        latestVisibilityState.set(isVisible)

        sendAction(
            when {
                isVisible -> Action.Start
                else -> {
                    // Hiding launches Pause here, before the outer call launches SeekTo(0);
                    // ReportVisibilityToCta(false) follows both.
                    sendAction(Action.Pause)
                    Action.SeekTo(0)
                }
            }
        )

        sendAction(Action.ReportVisibilityToCta(isVisible))
    }

    private fun shouldResumeIfStoryBlock(): Boolean {
        // False only when the story block is both fullscreen and compact; fullscreen but not
        // compact returns true.
        return !storyBlockObservable.isInFullscreen() || !storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    sealed interface Action {
        data class Prepare(val playable: Playable, val playWhenReady: Boolean = false) : Action
        object Start : Action
        object Pause : Action
        object Resume : Action
        data class SeekTo(val position: Long) : Action
        data class ReportVisibilityToCta(val isVisible: Boolean) : Action
    }
}
