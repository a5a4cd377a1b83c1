package com.zendevia.ads.player.fwai.internal

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the page of an ad between videos asks its player to do.
 */
internal sealed interface FwaiEvent

/**
 * playerOptions is whether playback starts as soon as the ad is prepared.
 */
internal data class PrepareEvent(val playable: Playable, val playerOptions: Boolean = false) : FwaiEvent

internal object PlayEvent : FwaiEvent

internal object PauseEvent : FwaiEvent

internal object ResumeEvent : FwaiEvent

internal class SeekToStartEvent : FwaiEvent

internal data class PlayerVisibilityEvent(val isVisible: Boolean) : FwaiEvent

/**
 * State of the page of an ad between videos: whether it is the visible page, whether the
 * more-options sheet covers it, and the events for its player, in the order sent.
 */
internal class FwaiViewModel(
    val feedElement: BetweenVideoAd,
    val playerVisibility: MoreOptionsViewHelper,
    val fullscreenState: StoryBlockObservable,
    val storyBlockState: StoryBlockCompactStateProvider
) : ViewModel() {

    val visibleState = AtomicBoolean(false)

    private val _eventFlow = MutableSharedFlow<FwaiEvent>(extraBufferCapacity = EVENT_BUFFER)
    val eventFlow: SharedFlow<FwaiEvent> = _eventFlow

    fun send(event: FwaiEvent) {
        _eventFlow.tryEmit(event)
    }

    private companion object {
        const val EVENT_BUFFER = 16
    }
}
