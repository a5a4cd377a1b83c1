package com.zendevia.bus

import com.zendevia.analyticsevents.AnalyticsEvent

/**
 * The host app's view of the SDK's analytics events: listeners receive each event posted after
 * they registered.
 */
interface FwReadOnlyBus {
    fun register(listener: FwBusListener)

    fun unregister(listener: FwBusListener)
}

fun interface FwBusListener {
    fun onEvent(event: AnalyticsEvent)
}
