/*
 * A bus that can also post analytics events to the listeners registered on it.
 */
package com.zendevia.bus

import com.zendevia.analyticsevents.AnalyticsEvent

interface FwBus : FwReadOnlyBus {
    fun post(event: AnalyticsEvent)
}
