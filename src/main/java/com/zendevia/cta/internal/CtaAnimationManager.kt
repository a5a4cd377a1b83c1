package com.zendevia.cta.internal

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import androidx.annotation.ColorInt
import androidx.core.animation.doOnEnd
import com.zendevia.common.cta.CtaDelay
import com.zendevia.common.cta.CtaDelayUnit

/**
 * Shows the call-to-action button of a playing video: after ctaDelay its label fades in, after a
 * further ctaHighlightDelay its background turns from startColor to highlightColor.
 */
internal class CtaAnimationManager(
    private val ctaDelay: CtaDelay,
    private val ctaHighlightDelay: CtaDelay,
    @ColorInt private val startColor: Int,
    @ColorInt private val highlightColor: Int
) {
    var onViewVisible: () -> Unit = {}
    var onAnimatedValueChanged: (Float) -> Unit = {}
    var onAnimatedValueChangedColor: (Int) -> Unit = {}
    var onAnimationsDone: () -> Unit = {}

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Starting again cancels the steps still waiting from an earlier start.
     */
    fun start(videoDurationInMillis: Long) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            onViewVisible()
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = FADE_IN_MILLIS
                addUpdateListener { onAnimatedValueChanged(it.animatedValue as Float) }
                start()
            }
            handler.postDelayed({ highlight() }, ctaHighlightDelay.toMillis(videoDurationInMillis))
        }, ctaDelay.toMillis(videoDurationInMillis))
    }

    private fun highlight() {
        ValueAnimator.ofArgb(startColor, highlightColor).apply {
            duration = HIGHLIGHT_MILLIS
            addUpdateListener { onAnimatedValueChangedColor(it.animatedValue as Int) }
            doOnEnd { onAnimationsDone() }
            start()
        }
    }

    /**
     * A delay in seconds, or a share of the video's length: 25 percent of a 20 s video is 5000 ms.
     */
    private fun CtaDelay.toMillis(videoDurationInMillis: Long): Long = when (unit) {
        CtaDelayUnit.SECONDS -> (value * MILLIS_IN_SECOND).toLong()
        CtaDelayUnit.PERCENTAGE -> (videoDurationInMillis * value / PERCENT).toLong()
    }

    private companion object {
        const val FADE_IN_MILLIS = 300L
        const val HIGHLIGHT_MILLIS = 300L
        const val MILLIS_IN_SECOND = 1000
        const val PERCENT = 100
    }
}
