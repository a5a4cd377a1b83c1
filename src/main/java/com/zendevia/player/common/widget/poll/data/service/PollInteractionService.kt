/*
 * Fetches a poll's tally and submits a guest's vote over HTTP, returning a copy of the given poll
 * with option counts and total taken from the server. Both public calls first get a refreshed
 * token and return a failure result without sending anything if it is invalid. Otherwise they send
 * an uncached JSON request to a path built from the poll id. Successful bodies go through
 * deserializeTally, and errors become failure results, except that a 422 on submit maps to
 * AlreadyAnswered.
 */
package com.zendevia.player.common.widget.poll.data.service

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.Token
import com.zendevia.common.Interaction
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.model.PollTallyFetchResult
import org.json.JSONObject

internal class PollInteractionService(
    private val guestId: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient
) {
    companion object {
        private const val HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY = 422

        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val VALUE_CONTENT_TYPE_JSON = "application/json"

        private const val KEY_GUEST_ID = "guest_id"
        private const val KEY_TALLY  = "tally"
        private const val KEY_VALUE  = "value"
    }

    suspend fun fetchTally(poll: Interaction.Poll): PollTallyFetchResult {
        val token: Token = authenticator.getRefreshedToken()
        // An invalid token ends the call here, so no request is sent.
        if (!token.isValid()) return PollTallyFetchResult.Failed(Throwable("invalid Token"))

        val headers = token.buildHeaders(mapOf(KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON))
        val pollTallyRequest = HttpRequest.Builder(buildFetchEndpoint(poll.id))
            .headers(headers)
            .useCache(false)
            .method(HttpRequest.Method.GET)
            .build()

        return when (val requestState = httpClient.execute(pollTallyRequest)) {
            is RequestState.Success -> {
                // The JSONObject constructor, and getJSONObject in deserializeTally, throw
                // JSONException on a non-JSON body or a missing tally key, and nothing here
                // catches it.
                PollTallyFetchResult.Success(deserializeTally(JSONObject(requestState.value), poll))
            }
            is RequestState.Error -> PollTallyFetchResult.Failed(requestState.e)
        }
    }

    suspend fun submitInteraction(poll: Interaction.Poll, optionId: String): PollSubmitResult {
        val token: Token = authenticator.getRefreshedToken()
        if (!token.isValid()) return PollSubmitResult.Failed(Throwable("invalid Token"))

        val headers = token.buildHeaders(mapOf(KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON))
        // The body takes the form {"guest_id": guestId, "value": optionId}, so the chosen option
        // is sent as the optionId argument.
        val serverResponseData = JSONObject().apply {
            put(KEY_GUEST_ID, guestId)
            put(KEY_VALUE, optionId)
        }
        val pollTallyRequest = HttpRequest.Builder(buildSubmitEndpoint(poll.id))
            .headers(headers)
            .body(serverResponseData.toString())
            .useCache(false)
            .method(HttpRequest.Method.POST)
            .build()

        return when (val requestState = httpClient.execute(pollTallyRequest)) {
            is RequestState.Success -> {
                // The vote response is parsed exactly like a fetch response, so it must carry the
                // updated tally.
                PollSubmitResult.Success(deserializeTally(JSONObject(requestState.value), poll))
            }
            is RequestState.Error -> {
                // The server answers 422 when this guest has already voted
                if (requestState.code == HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY) PollSubmitResult.AlreadyAnswered
                else PollSubmitResult.Failed(requestState.e)
            }
        }
    }

    private fun buildFetchEndpoint(pollId: String): String {
        return "/api/interactions/$pollId/tally"
    }

    private fun buildSubmitEndpoint(pollId: String): String {
        return "/api/interactions/$pollId/submit_response"
    }

    private fun deserializeOptionsTally(optionsTally: JSONObject, poll: Interaction.Poll) : List<Interaction.Poll.PollOption> {
        // Counts are looked up by option text, not by id, and an option absent from the tally gets
        // 0. For example, tally {"Yes": 3, "total": 5} with options Yes and No gives Yes=3 and
        // No=0.
        return poll.options.map { option ->
            option.copy(count = optionsTally.optInt(option.text, 0))
        }
    }

    private fun deserializeTally(data: JSONObject, poll: Interaction.Poll): Interaction.Poll {
        data.getJSONObject(KEY_TALLY).let { tallyJson ->
            return poll.copy(
                options = deserializeOptionsTally(tallyJson, poll),
                total = deserializeTotal(tallyJson)
            )
        }
    }

    /**
     * The total comes from the server's "total" key, not from summing option counts, and is 0 when
     * the key is absent.
     */
    private fun deserializeTotal(tally: JSONObject): Int = tally.optInt("total", 0)
}
