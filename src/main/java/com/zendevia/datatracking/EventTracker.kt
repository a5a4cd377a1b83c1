package com.zendevia.datatracking

import com.zendevia.core.vastparser.vast.VastModel

/**
 * Sends the requests of tracking events to the SDK's servers.
 */
interface EventTracker {
    /**
     * Initializes the event (with the VAST data of an ad, if any) and sends its requests in the
     * background. A non-repeatable event is sent once per unique id.
     */
    fun track(event: TrackingEvent, vastModel: VastModel? = null)
}
