package com.zendevia.cta.internal

import com.zendevia.common.feed.FeedElement

/**
 * What the call-to-action view is asked to do next.
 */
internal sealed interface CtaEvent

internal object StartCtaAnimation : CtaEvent

internal object AnimationsDone : CtaEvent

internal object HideCta : CtaEvent

internal data class OpenUrl(val url: String) : CtaEvent

/**
 * The button's label and how it is shown: hidden, fully shown, or part way through its
 * animation.
 */
internal sealed interface CtaLabel {
    val text: String
}

internal data class CtaLabelShown(override val text: String) : CtaLabel

internal data class CtaLabelHidden(override val text: String) : CtaLabel

internal data class CtaTextAndStyle(
    override val text: String,
    val textAlpha: Float,
    val backgroundColor: Int
) : CtaLabel

/**
 * What the button renders.
 */
internal data class CtaViewState(
    val isVisible: Boolean,
    val alpha: Float,
    val text: String,
    val backgroundColor: Int
)

/**
 * A click on the button of a video with a call to action.
 */
internal data class CtaClick(
    val ctaText: String,
    val actionUrl: String,
    val type: String,
    val trackUrl: String?,
    val elementId: String,
    val feedElement: FeedElement
)
