/*
 * Helpers an event uses to fill its request set. Each add runs the caller's lambda on a fresh
 * builder and puts the built request into the event's requests.
 */
package com.zendevia.datatracking.internal.common

import com.zendevia.datatracking.TrackingEvent
import com.zendevia.datatracking.internal.request.NabooRequestBuilder
import com.zendevia.datatracking.internal.request.NabooRequestScope
import com.zendevia.datatracking.internal.request.PixelRequestBuilder
import com.zendevia.datatracking.internal.request.PixelRequestScope
import com.zendevia.datatracking.internal.request.Request

internal fun TrackingEvent.addNabooRequest(endpoint: String, attributes: NabooRequestScope.() -> Unit = {}) {
    mutableRequests().add(NabooRequestBuilder(endpoint).apply(attributes).build())
}

internal fun TrackingEvent.addPixelRequest(eventName: String, attributes: PixelRequestScope.() -> Unit = {}) {
    mutableRequests().add(PixelRequestBuilder(eventName).apply(attributes).build())
}

/**
 * Third-party tracking URLs as GET requests; null gives none.
 */
internal fun List<String>?.toRequests(): List<Request> = this.orEmpty().filter { it.isNotEmpty() }.map { Request.Url(it) }

/**
 * The cast succeeds only when the event's requests object is a MutableSet at runtime; otherwise it
 * throws ClassCastException.
 */
private fun TrackingEvent.mutableRequests(): MutableSet<Request> = requests as MutableSet<Request>
