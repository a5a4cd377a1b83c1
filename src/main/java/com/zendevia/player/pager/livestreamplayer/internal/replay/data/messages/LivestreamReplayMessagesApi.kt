/*
 * Fetches one page of a livestream's replay chat messages with a GET request and passes the since
 * value as a query parameter. It turns the outcome into a LivestreamReplayMessagesApiResult. A
 * transport error and any exception thrown while parsing a successful body both end as Failed, so
 * callers only need to handle one failure case.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONObject
import java.util.LinkedHashMap

internal class LivestreamReplayMessagesApi(
    private val httpClient: HttpClient
) {

    suspend fun getMessages(
        livestreamId: String,
        since: Double = 0.0
    ): LivestreamReplayMessagesApiResult {
        // Network failures come back as Failed; a success body that cannot be parsed also
        // becomes Failed.
        return when (val response = httpClient.execute(
            HttpRequest.Builder(buildEndpoint(livestreamId))
                .method(HttpRequest.Method.GET)
                .queryParameters(
                    LinkedHashMap<String, String>().apply {
                        // since is sent as Double.toString, so the default goes out as the text
                        // 0.0.
                        put(SINCE_KEY, since.toString())
                    }
                )
                .build()
        )) {
            is RequestState.Error -> {
                LivestreamReplayMessagesApiResult.Failed(response.e)
            }
            is RequestState.Success -> {
                // Catching Exception also covers missing or mistyped fields thrown by the
                // deserializer, not only a body that is not a JSON object.
                try {
                    val responseJson = JSONObject(response.value)
                    LivestreamReplayMessagesApiResult.Success(
                        messages = LivestreamReplayMessagesDeserializer.deserialize(responseJson)
                    )
                } catch (e: Exception) {
                    LivestreamReplayMessagesApiResult.Failed(e)
                }
            }
        }
    }

    companion object {
        private fun buildEndpoint(livestreamId: String): String {
            return "/api/live_streams/$livestreamId/messages"
        }

        private const val SINCE_KEY = "since"
    }
}
