package com.zendevia.analyticsevents

import com.zendevia.bus.FwBus

/**
 * Posts the SDK's analytics events on the bus the host app listens to.
 */
class HostAppAnalyticsReporter internal constructor(private val bus: FwBus) {
    fun report(event: AnalyticsEvent) {
        bus.post(event)
    }
}
