/*
 * An analytics event carrying the VideoInfo of one video, for the share button.
 */
package com.zendevia.analyticsevents.share

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo

data class ShareButtonAnalyticsEvent(val video: VideoInfo) : AnalyticsEvent
