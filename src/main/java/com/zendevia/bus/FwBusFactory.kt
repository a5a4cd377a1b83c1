package com.zendevia.bus

import com.zendevia.analyticsevents.AnalyticsEvent
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Both buses it hands out are views of one event stream of the process, so what is posted on the
 * FwBus reaches the listeners registered on the read-only bus.
 */
object FwBusFactory {
    private val listeners = CopyOnWriteArraySet<FwBusListener>()

    private val bus = object : FwBus {
        override fun post(event: AnalyticsEvent) = listeners.forEach { it.onEvent(event) }

        override fun register(listener: FwBusListener) {
            listeners.add(listener)
        }

        override fun unregister(listener: FwBusListener) {
            listeners.remove(listener)
        }
    }

    fun create(): FwBus = bus

    fun createReadOnly(): FwReadOnlyBus = object : FwReadOnlyBus by bus {}
}
