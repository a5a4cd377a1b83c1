/*
 * Analytics events of a viewer's actions in a livestream, each carrying the livestream's id; being
 * sealed, a when over them can cover every case without else, and each is an AnalyticsEvent that
 * HostAppAnalyticsReporter can post.
 */
package com.zendevia.analyticsevents.livestream

import com.zendevia.analyticsevents.AnalyticsEvent

sealed interface LivestreamAnalyticEvent : AnalyticsEvent {
    val livestreamId: String

    data class UserJoined(override val livestreamId: String) : LivestreamAnalyticEvent

    data class UserLeft(override val livestreamId: String) : LivestreamAnalyticEvent

    data class UserSentLike(override val livestreamId: String) : LivestreamAnalyticEvent

    data class UserSentChatMessage(
        override val livestreamId: String,
        val username: String,
        val messageId: String,
        val messageText: String,
    ) : LivestreamAnalyticEvent
}
