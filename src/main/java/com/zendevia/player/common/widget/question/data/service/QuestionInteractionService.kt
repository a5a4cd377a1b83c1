/*
 * Submits a guest's answer to a question interaction as a JSON POST and turns the HTTP outcome
 * into a QuestionInteractionResult. A refreshed token is fetched first, and an invalid token
 * returns Failed without any network call. A success response yields Success with the same
 * interaction. A 422 error becomes AlreadyAnswered, and any other error becomes Failed with the
 * client's throwable.
 */
package com.zendevia.player.common.widget.question.data.service

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.Token
import com.zendevia.common.Interaction
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import com.zendevia.player.common.widget.question.data.model.QuestionInteractionResult
import org.json.JSONObject

internal class QuestionInteractionService(
    private val guestId: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient
) {

    suspend fun submitInteraction(interaction: Interaction.Question, value: String): QuestionInteractionResult {
        val token = authenticator.getRefreshedToken()
        if (token.isValid()) {
            // The token adds its own headers to the JSON content-type entry.
            val headers = token.buildHeaders(mapOf(KEY_CONTENT_TYPE to VALUE_CONTENT_TYPE_JSON))
            // The body pairs this service's fixed guest id with the raw answer value.
            val jsonBody = JSONObject().apply {
                put(KEY_GUEST_ID, guestId)
                put(KEY_VALUE, value)
            }
            // The path comes from the interaction id, so id "abc" posts to
            // "/api/interactions/abc/submit_response"; caching is off so each answer reaches the
            // server.
            val request = HttpRequest.Builder(buildEndpoint(interaction.id))
                .headers(headers)
                .body(jsonBody.toString())
                .useCache(false)
                .method(HttpRequest.Method.POST)
                .build()

            return when (val state = httpClient.execute(request)) {
                is RequestState.Success ->
                    QuestionInteractionResult.Success(interaction)

                is RequestState.Error ->
                    // User already sent answer
                    if (state.code == HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY) {
                        QuestionInteractionResult.AlreadyAnswered
                    } else {
                        // Every error code other than 422 is passed on as a failure with the
                        // client's exception.
                        QuestionInteractionResult.Failed(state.e)
                    }
            }
        } else {
            return QuestionInteractionResult.Failed(Throwable("invalid Token"))
        }
    }

    private companion object {
        private const val HTTP_ERROR_CODE_UNPROCESSABLE_ENTITY = 422
        private const val KEY_GUEST_ID = "guest_id"
        private const val KEY_VALUE = "value"

        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val VALUE_CONTENT_TYPE_JSON = "application/json"

        private fun buildEndpoint(interactionId: String) =
            "/api/interactions/$interactionId/submit_response"
    }
}
