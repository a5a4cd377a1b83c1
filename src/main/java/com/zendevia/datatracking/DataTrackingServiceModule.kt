/*
 * Binds the event tracker and the traffic-source store as singletons, each built on its first
 * resolution from dependencies the scope supplies.
 */
package com.zendevia.datatracking

import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.datatracking.commerce.trafficsource.internal.KeyValueTrafficSourceRepository
import com.zendevia.datatracking.internal.DefaultEventTracker
import com.zendevia.di.functions.module

val dataTrackingServiceModule = module {
    singleProvide<EventTracker> {
        // The three strings are looked up by qualifier, so they must be bound as Strings under
        // exactly these names.
        DefaultEventTracker(
            httpClient = provide(),
            authenticator = provide(),
            pixelBaseUrl = provide("PIXEL_BASE_URL_QUALIFIER"),
            clientId = provide("CLIENT_ID_QUALIFIER"),
            deviceId = provide("DEVICE_ID_QUALIFIER"),
            sessionManager = provide(),
        )
    }
    // The single provide() resolves the KeyValueStorage the repository's constructor takes.
    singleProvide<TrafficSourceRepository> { KeyValueTrafficSourceRepository(provide()) }
}
