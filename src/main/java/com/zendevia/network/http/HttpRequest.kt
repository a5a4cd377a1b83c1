/*
 * Describes one HTTP call as an immutable value that only its Builder can create. The builder
 * starts from GET with no headers, query parameters or body, and with caching allowed. Each setter
 * returns the builder, so calls chain.
 */
package com.zendevia.network.http

/**
 * One request: an endpoint relative to the client's base URL (or an absolute URL), its method,
 * headers, query parameters and body.
 */
class HttpRequest private constructor(
    val endpoint: String,
    val method: Method,
    val headers: Map<String, String>,
    val queryParameters: Map<String, String?>,
    val body: String?,
    val useCache: Boolean,
) {
    enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
    }

    class Builder(private val endpoint: String) {
        private var method: Method = Method.GET
        private var headers: Map<String, String> = emptyMap()
        private var queryParameters: Map<String, String?> = emptyMap()
        private var body: String? = null
        private var useCache: Boolean = true

        fun method(method: Method) = apply { this.method = method }

        /**
         * Each setter replaces the earlier value, so calling headers twice keeps only the second
         * map.
         */
        fun headers(headers: Map<String, String>) = apply { this.headers = headers }

        /**
         * A null value may stay in the map; the OkHttp client leaves such parameters out of the
         * URL.
         */
        fun queryParameters(queryParameters: Map<String, String?>) = apply { this.queryParameters = queryParameters }

        fun body(body: String) = apply { this.body = body }

        fun useCache(useCache: Boolean) = apply { this.useCache = useCache }

        fun build() = HttpRequest(endpoint, method, headers, queryParameters, body, useCache)
    }
}
