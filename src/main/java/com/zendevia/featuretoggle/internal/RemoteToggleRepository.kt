/*
 * Fetches toggles with an uncached GET and reads the object under the response's toggles key
 * through ToggleMapper.
 */
package com.zendevia.featuretoggle.internal

import com.zendevia.featuretoggle.Toggle
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches the toggles from the REST API; a failed fetch gives no toggles.
 */
internal class RemoteToggleRepository(private val client: HttpClient) : ToggleRepository {

    override suspend fun getToggles(): Set<Toggle> {
        val request = HttpRequest.Builder(ENDPOINT).method(HttpRequest.Method.GET).useCache(false).build()
        // Any failure, of the request or of parsing, yields an empty set, which CompositeToggleHub
        // treats as no answer from the server, so stored toggles are neither overwritten nor
        // replaced.
        return when (val state = client.execute(request)) {
            is RequestState.Success -> try {
                ToggleMapper().fromJson(JSONObject(state.value).getJSONObject("toggles"))
            } catch (e: JSONException) {
                emptySet()
            }
            is RequestState.Error -> emptySet()
        }
    }

    private companion object {
        const val ENDPOINT = "/api/feature_toggles"
    }
}
