/*
 * Turns tracking events into HTTP calls. track drops a non-repeatable event whose unique id was
 * seen before, lets the event build its requests, then sends them one after another on an IO
 * coroutine. send shapes each request kind into its own HTTP form before handing it to the client.
 * Because the tracker registers as a session observer when it is constructed, session changes
 * enter the same track path.
 */
package com.zendevia.datatracking.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.datatracking.internal.request.Request
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.sessionmanager.SessionObserver
import com.zendevia.sessionmanager.SessionState
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Naboo requests go to the REST API with the user's token and guest id, pixel requests to the
 * events server with the client, device and session ids, URL requests as plain GETs. It also
 * tracks the session's creation, resumption and pause.
 */
internal class DefaultEventTracker(
    private val httpClient: HttpClient,
    private val authenticator: Authenticator,
    private val pixelBaseUrl: String,
    private val clientId: String,
    private val deviceId: String,
    private val sessionManager: SessionManager,
) : EventTracker, SessionObserver {
    /**
     * With a SupervisorJob, one failed send coroutine does not cancel the scope, so later track
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Callers may be on different threads, hence the synchronized set. The shown code only ever
     * adds to it, so once an id is recorded it blocks that event for the tracker's lifetime.
     */
    private val trackedIds: MutableSet<String> = Collections.synchronizedSet(HashSet())

    init {
        // Registering in init hands this out during construction. scope and trackedIds are
        // declared above, so they are already set if the observer is called back right away.
        sessionManager.registerSessionObserver(this)
    }

    override fun onSessionStateChanged(sessionState: SessionState) {
        // Any state other than Created or Resumed is reported as a pause.
        track(
            when (sessionState) {
                is SessionState.Created -> TrackingEvent.VisitorEvent.SessionCreated
                is SessionState.Resumed -> TrackingEvent.VisitorEvent.SessionResumed
                else -> TrackingEvent.VisitorEvent.SessionPaused
            },
        )
    }

    override fun track(event: TrackingEvent, vastModel: VastModel?) {
        // add returns false for an id already present, so the check and the insert are one step.
        // Repeatable events never touch the set.
        if (!event.isRepeatable && !trackedIds.add(event.getUniqueId())) return
        event.initialize(vastModel)
        // The copy is taken on the caller's thread, so the coroutine iterates a snapshot rather
        // than the event's live set.
        val requests = event.requests.toList()
        // The requests go out in order within one coroutine. A request that throws ends the loop,
        // so the ones after it are not sent.
        scope.launch { requests.forEach { send(it) } }
    }

    private suspend fun send(request: Request) {
        // Naboo bodies gain guest_id and headers built from a refreshed token. Pixel bodies gain
        // the event name and the client, device and session ids, and the base URL has trailing
        // slashes trimmed: a base ending in '/' plus /events gives a single slash.
        val httpRequest = when (request) {
            is Request.Naboo -> HttpRequest.Builder(request.endpoint)
                .method(HttpRequest.Method.POST)
                .headers(authenticator.getRefreshedToken().buildHeaders(mapOf(CONTENT_TYPE to JSON)))
                .body(JSONObject(request.body).put("guest_id", deviceId).toString())
            is Request.Pixel -> HttpRequest.Builder(pixelBaseUrl.trimEnd('/') + PIXEL_ENDPOINT)
                .method(HttpRequest.Method.POST)
                .headers(mapOf(CONTENT_TYPE to JSON))
                .queryParameters(request.parameters)
                .body(
                    JSONObject(request.body)
                        .put("event", request.eventName)
                        .put("client_id", clientId)
                        .put("device_id", deviceId)
                        .put("session_id", sessionManager.session)
                        .toString(),
                )
            is Request.Url -> HttpRequest.Builder(request.url).method(HttpRequest.Method.GET)
        }
        // Caching is turned off for every kind of request, and the returned request state is not
        // read.
        httpClient.execute(httpRequest.useCache(false).build())
    }

    private companion object {
        const val PIXEL_ENDPOINT = "/events"
        const val CONTENT_TYPE = "Content-Type"
        const val JSON = "application/json"
    }
}
