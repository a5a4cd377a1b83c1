/*
 * Maps each LivestreamEvent case to the TrackingEvent.VisitorEvent.Livestream subtype of the same
 * name, handing the same payload map to every one of them.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.analytics

import com.zendevia.datatracking.TrackingEvent

internal object LivestreamEventsMapper {

    /**
     * The when has no else branch, so adding a LivestreamEvent case breaks compilation until it is
     * mapped here.
     */
    fun toTrackingEvent(
        event: LivestreamEvent,
        livestreamPayload: Map<String, Any>
    ): TrackingEvent.VisitorEvent.Livestream = when (event) {
        LivestreamEvent.StartActiveWatch -> TrackingEvent.VisitorEvent.Livestream.StartActiveWatch(livestreamPayload)
        LivestreamEvent.SendChat -> TrackingEvent.VisitorEvent.Livestream.SendChat(livestreamPayload)
        LivestreamEvent.SendHeart -> TrackingEvent.VisitorEvent.Livestream.SendHeart(livestreamPayload)
        LivestreamEvent.ClickedHighlightedProduct -> TrackingEvent.VisitorEvent.Livestream.ClickedHighlightedProduct(livestreamPayload)
    }
}
