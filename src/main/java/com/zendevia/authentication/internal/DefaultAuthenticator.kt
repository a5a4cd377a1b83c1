/*
 * Fetches an access token with a POST of the client_id, guest_id, user_id and unique_id from the
 * config provider, then hands out that token until Token.isValid fails. getRefreshedToken makes
 * callers take turns on a mutex, so at most one fetch runs at a time. Any failure yields
 * Token.INVALID, which never passes isValid, so the next call tries again.
 */
package com.zendevia.authentication.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.AuthenticatorConfigProvider
import com.zendevia.authentication.Token
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject

/**
 * Exchanges the client id and the device's ids for an access token, and keeps the token until it
 * expires.
 */
internal class DefaultAuthenticator(
    private val configProvider: AuthenticatorConfigProvider,
    private val httpClient: HttpClient,
) : Authenticator {
    /**
     * Held across the whole fetch, so concurrent callers wait and then reuse the token the first
     * one got.
     */
    private val mutex = Mutex()
    private var token: Token = Token.INVALID

    override suspend fun getRefreshedToken(): Token = mutex.withLock {
        if (!token.isValid()) {
            token = fetchToken()
        }
        token
    }

    private suspend fun fetchToken(): Token {
        val body = JSONObject()
            .put("client_id", configProvider.publicKey)
            .put("guest_id", configProvider.internalUserId)
            .put("user_id", configProvider.userId)
            .put("unique_id", configProvider.uniqueId)
        val request = HttpRequest.Builder(TOKEN_ENDPOINT)
            .method(HttpRequest.Method.POST)
            .headers(mapOf("Content-Type" to "application/json"))
            .body(body.toString())
            .useCache(false)
            .build()
        return when (val state = httpClient.execute(request)) {
            is RequestState.Success -> try {
                val json = JSONObject(state.value)
                // expires_in is read as seconds: 3600 gives now plus 3,600,000 ms.
                Token(json.getString("access_token"), System.currentTimeMillis() + json.getLong("expires_in") * 1000L)
            } catch (e: JSONException) {
                // A body without access_token, or with a non-numeric expires_in, also gives
                // INVALID.
                Token.INVALID
            }
            is RequestState.Error -> Token.INVALID
        }
    }

    private companion object {
        const val TOKEN_ENDPOINT = "/oauth/token"
    }
}
