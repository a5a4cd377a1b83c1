/*
 * Fetches a livestream's replay actions with an HTTP GET and wraps the outcome in a result type.
 * getActions adds since as a query parameter and runs the request through the HTTP client. On
 * success it parses the body as a JSON object through the deserializer. Client errors and parse
 * errors both come back as Failed rather than being thrown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject

internal class LivestreamReplayActionsApi(
    private val httpClient: HttpClient,
) {
    /**
     * since is sent through Double.toString, so the default 0.0 becomes the query value "0.0".
     */
    suspend fun getActions(livestreamId: String, since: Double = 0.0): LivestreamReplayActionsApiResult {
        val queryParameters = mutableMapOf<String, String?>(
            SINCE_KEY to since.toString(),
        )
        val request = HttpRequest.Builder(buildEndpoint(livestreamId))
            .method(HttpRequest.Method.GET)
            .queryParameters(queryParameters)
            .build()
        // Network and HTTP errors become Failed, and so does a body that cannot be parsed.
        return when(val requestState = httpClient.execute(request)) {
            is RequestState.Error -> LivestreamReplayActionsApiResult.Failed(requestState.e)
            is RequestState.Success -> try {
                // The JSONObject constructor throws when the body is not a JSON object, and the
                // catch below turns that into Failed.
                val livestreamReplayActions = LivestreamReplayActionsDeserializer.deserialize(JSONObject(requestState.value))
                LivestreamReplayActionsApiResult.Success(livestreamReplayActions)
            } catch (e: Exception) {
                LivestreamReplayActionsApiResult.Failed(e)
            }
        }
    }

    companion object {
        private const val SINCE_KEY = "since"

        private fun buildEndpoint(livestreamId: String): String {
            return "/api/live_streams/$livestreamId/actions"
        }
    }
}
