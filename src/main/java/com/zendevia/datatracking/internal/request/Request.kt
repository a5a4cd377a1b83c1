package com.zendevia.datatracking.internal.request

/**
 * One call a tracking event makes: to the REST API (Naboo), to the events server (Pixel), or a
 * plain GET of a third-party tracking URL (from VAST).
 */
internal sealed interface Request {
    data class Naboo(val endpoint: String, val body: String) : Request

    data class Pixel(val eventName: String, val body: String, val parameters: Map<String, String> = emptyMap()) : Request

    data class Url(val url: String) : Request
}
