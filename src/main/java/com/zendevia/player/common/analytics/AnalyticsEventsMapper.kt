package com.zendevia.player.common.analytics

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.player.lifecycle.PlayerEvent

/**
 * A player event as the host app's analytics bus carries it.
 */
data class PlayerAnalyticsEvent(val playerEvent: PlayerEvent) : AnalyticsEvent

/**
 * Turns the players' events into events for the host app.
 */
class AnalyticsEventsMapper {
    fun map(playerEvent: PlayerEvent): AnalyticsEvent = PlayerAnalyticsEvent(playerEvent)
}
