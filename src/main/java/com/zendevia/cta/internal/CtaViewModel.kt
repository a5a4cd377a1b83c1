/*
 * Holds the state of the current video's call-to-action button. ctaLabel is the one writable
 * source, and viewState maps each label to what the button renders, with the hidden and fully
 * shown labels taking startColor and highlightColor. events carries one-off CtaEvent instructions
 * to the view. ctaText reads the label from whichever feed element the repository reports as
 * current.
 */
package com.zendevia.cta.internal

import androidx.annotation.ColorInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.Video
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.feed.FeedRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the call-to-action button of the current video: its label and look, the events for the
 * view, and whether its visit was tracked.
 */
internal class CtaViewModel(
    val feedRepository: FeedRepository,
    val tracker: EventTracker,
    val analyticsReporter: HostAppAnalyticsReporter,
    val feedInfo: FeedResourceInfoProvider,
    val embedInstanceId: String,
    val canOpenUrl: Boolean,
    @ColorInt private val startColor: Int,
    @ColorInt private val highlightColor: Int
) : ViewModel() {

    var isCtaVisitTracked = false

    val isViewVisible = AtomicBoolean(false)

    /**
     * There is no replay, so an event emitted while nothing collects is lost. The extra buffer
     * lets tryEmit succeed without suspending until 8 events are waiting on slow collectors.
     */
    val events = MutableSharedFlow<CtaEvent>(extraBufferCapacity = EVENT_BUFFER)

    val ctaLabel = MutableStateFlow<CtaLabel>(CtaLabelHidden(text = ""))

    /**
     * Eagerly starts collecting in viewModelScope at once, so value stays current even with no
     * observer. It starts from the hidden label's state.
     */
    val viewState: StateFlow<CtaViewState> = ctaLabel
        .map { it.toViewState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ctaLabel.value.toViewState())

    /**
     * The label of the current video's call to action; null when it has none.
     */
    fun ctaText(): String? = (feedRepository.getCurrentFeedElement() as? Video)?.callToAction?.subtitle

    /**
     * For example, CtaTextAndStyle with alpha 0.5 gives a visible state at half opacity in its own
     * color. CtaLabelShown always renders fully opaque on highlightColor.
     */
    private fun CtaLabel.toViewState(): CtaViewState = when (this) {
        is CtaLabelHidden -> CtaViewState(isVisible = false, alpha = 0f, text = text, backgroundColor = startColor)
        is CtaTextAndStyle -> CtaViewState(isVisible = true, alpha = textAlpha, text = text, backgroundColor = backgroundColor)
        is CtaLabelShown -> CtaViewState(isVisible = true, alpha = 1f, text = text, backgroundColor = highlightColor)
    }

    private companion object {
        const val EVENT_BUFFER = 8
    }
}
