/*
 * Turns lifecycle and visibility callbacks for a livestream trailer into one-shot actions that the
 * view collects from actionFlow. The livestream is resolved once at construction and supplies the
 * countdown's goal time and title. onViewCreated always sends InitializeVideo and may follow it
 * with a countdown setup, while onResumed and onVisibilityChanged choose between play and pause
 * through the same story block check.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.Livestream
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import com.zendevia.utility.SingleEventFlow

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class TrailerViewModel(
    private val livestreamId: String,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val showLivestreamCountDown: Boolean?,
    private val timeHelper: TimeHelper,
    feedElementRepository: BasicFeedElementRepository
) : ViewModel() {

    /**
     * The as? cast yields null both for a missing id and for an element that is not a Livestream,
     * so either case makes construction throw IllegalArgumentException.
     */
    private val livestream = requireNotNull(feedElementRepository.getFeedElementById(livestreamId) as? Livestream) {
        "Livestream with id $livestreamId not found"
    }
    /**
     * Reparsed on every read; if parsing returns null the goal falls back to 0L.
     */
    private val livestreamScheduledAt: Long
        get() = timeHelper.parseUTCDate(livestream.scheduledAtStr)?.time ?: 0L
    /**
     * Starts false, so an initial onVisibilityChanged(false) is dropped while an initial true
     * sends PlayVideo or PauseVideo.
     */
    private val latestVisibilityState = AtomicBoolean(false)

    sealed interface Action {
        object InitializeVideo : Action
        object PlayVideo : Action
        object PauseVideo : Action
        data class InitializeCountDown(
            val goalDateTime: Long,
            val isDarkMode: Boolean,
            val eventTitle: String,
            val eventDescription: String,
        ) : Action
    }

    private val _actionFlow: MutableSharedFlow<Action> = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> get() = _actionFlow

    private fun sendAction(action: Action) {
        viewModelScope.launch { _actionFlow.emit(action) }
    }

    // Playback is held back only while a story block sits in its compact view inside fullscreen.
    private fun shouldResumeIfStoryBlock(): Boolean = !storyBlockObservable.isInFullscreen() ||
        !storyBlockCompactStateProvider.isInCompactStoryBlockView()

    fun onResumed(isResumed: Boolean, autoPlay: Boolean = true) {
        if (isResumed && shouldResumeIfStoryBlock() && autoPlay) {
            sendAction(Action.PlayVideo)
        }
    }

    fun onViewCreated() {
        sendAction(Action.InitializeVideo)
        // Only a story block outside fullscreen gets a countdown, and a null
        // showLivestreamCountDown counts as off.
        if (storyBlockObservable.isStoryBlock() &&
            !storyBlockObservable.isInFullscreen() &&
            showLivestreamCountDown == true
        ) {
            sendAction(
                Action.InitializeCountDown(
                    goalDateTime = livestreamScheduledAt,
                    isDarkMode = true,
                    eventTitle = livestream.elementCaption.orEmpty(),
                    eventDescription = livestream.elementShareUrl ?: ""
                )
            )
        }
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        if (latestVisibilityState.get() == isVisible) {
            return
        }
        latestVisibilityState.set(isVisible)

        // For example, being visible in fullscreen while the compact story block view is showing
        // gives PauseVideo, since playback is held back there.
        val shouldPlay = isVisible && (shouldResumeIfStoryBlock())
        sendAction(if (shouldPlay) Action.PlayVideo else Action.PauseVideo)
    }

}
