/*
 * Creates the SDK's HttpClient: an OkHttp-backed client rooted at the configured base URL.
 */
package com.zendevia.network.http

import com.zendevia.network.http.internal.OkHttpHttpClient
import com.zendevia.sdk.internal.HttpClientConfig

internal object HttpClientFactory {
    fun create(httpClientConfig: HttpClientConfig): HttpClient = OkHttpHttpClient(httpClientConfig.baseUrl)
}
