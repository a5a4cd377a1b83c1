/*
 * Runs an HttpRequest, suspending or blocking, and returns a RequestState.
 */
package com.zendevia.network.http

interface HttpClient {
    suspend fun execute(request: HttpRequest): RequestState

    fun executeBlocking(request: HttpRequest): RequestState
}
