/*
 * Converts replay analytics events into livestream visitor tracking events and passes the given
 * payload through unchanged.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics

import com.zendevia.datatracking.TrackingEvent

internal object ReplayEventsMapper {
    fun toTrackingEvent(
        event: ReplayEvent,
        livestreamPayload: Map<String, Any>,
    ): TrackingEvent.VisitorEvent.Livestream {
        // This when is an expression, so it must cover every ReplayEvent case, and a new case
        // needs a branch here.
        return when (event) {
            ReplayEvent.ClickedHighlightedProduct -> TrackingEvent.VisitorEvent.Livestream.ClickedHighlightedProduct(
                livestreamPayload = livestreamPayload
            )
        }
    }
}
