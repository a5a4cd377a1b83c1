/*
 * Records a call-to-action button tap with its label, target URL and video details.
 */
package com.zendevia.analyticsevents.cta

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo
import java.io.Serializable

data class CtaButtonClickAnalyticsEvent(
    val label: String,
    val actionUrl: String,
    val videoInfo: VideoInfo
) : AnalyticsEvent, Serializable {

    companion object {
        /**
         * Pins this event's Java serialization version.
         */
        const val serialVersionUID = 1L
    }
}
