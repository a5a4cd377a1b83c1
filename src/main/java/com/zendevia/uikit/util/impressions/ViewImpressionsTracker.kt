/*
 * Reports a single View's impression once at least the configured percentage of its height is on
 * screen. init stores the view and listener and starts a delayed check on the timer. A failing
 * check reschedules itself, so polling repeats every impressionMillis until it passes or destroy
 * cancels it.
 */
package com.zendevia.uikit.util.impressions

import android.graphics.Rect
import android.view.View

internal class ViewImpressionsTracker(
    private val impressionVisibilityPercentage: Int,
    private val impressionMillis: Long,
    private val impressionTimer: ImpressionTimer,
) {
    private var view: View? = null
    private var onImpressionListener: ImpressionsListener? = null

    private fun isVisibleAboveThreshold(view: View): Boolean {
        val percentMultiplier = impressionVisibilityPercentage / 100.0
        val visibleRect = Rect()
        val isPartiallyVisible = view.getGlobalVisibleRect(visibleRect)
        if (!isPartiallyVisible) return false
        // Only the vertical extent is compared; e.g. 50 percent of a 300px view needs 150 visible
        // pixels.
        return visibleRect.height() >= view.height * percentMultiplier
    }

    private fun scheduleImpressionsCheck() {
        val view = view ?: return
        impressionTimer.startRecord(impressionMillis) {
            if (isVisibleAboveThreshold(view)) {
                onImpressionListener?.onImpressionReceived()
            } else {
                scheduleImpressionsCheck()
            }
        }
    }

    fun destroy() {
        impressionTimer.cancelRecord()
        onImpressionListener = null
        view = null
    }

    fun init(view: View, impressionsListener: ImpressionsListener) {
        this.view = view
        this.onImpressionListener = impressionsListener
        scheduleImpressionsCheck()
    }

    fun interface ImpressionsListener {
        fun onImpressionReceived()
    }
}
