package com.zendevia.sdk.internal

/**
 * What the SDK's HTTP client is built from: the REST API's base URL.
 */
internal data class HttpClientConfig(val baseUrl: String)
