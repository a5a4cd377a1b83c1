/*
 * Carries out HttpRequest values with OkHttp. toOkHttpRequest builds the URL, headers, cache
 * control and body. executeBlocking runs the call and maps the response to a RequestState, and
 * execute runs that same call on Dispatchers.IO. I/O failures and bad URLs come back as
 * RequestState.Error rather than being thrown.
 */
package com.zendevia.network.http.internal

import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class OkHttpHttpClient(
    private val baseUrl: String,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
) : HttpClient {

    /**
     * Moves the blocking call to the IO dispatcher, so a coroutine on the main thread is not
     * blocked.
     */
    override suspend fun execute(request: HttpRequest): RequestState =
        withContext(Dispatchers.IO) { executeBlocking(request) }

    override fun executeBlocking(request: HttpRequest): RequestState = try {
        // use closes the response and its body on every path, including when reading the body
        // throws.
        okHttpClient.newCall(toOkHttpRequest(request)).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                RequestState.Success(body)
            } else {
                // A non-2xx answer, such as 404, becomes an Error with an IOException naming the
                // code and endpoint, plus the code itself.
                RequestState.Error(IOException("HTTP ${response.code} for ${request.endpoint}"), response.code)
            }
        }
    } catch (e: IOException) {
        RequestState.Error(e)
    } catch (e: IllegalArgumentException) {
        // An unparsable URL makes toHttpUrl throw IllegalArgumentException, and so does OkHttp
        // when a GET is given a body. Both end up as an Error without a code.
        RequestState.Error(e)
    }

    private fun toOkHttpRequest(request: HttpRequest): Request {
        // An endpoint starting with "http" is used as is. Otherwise the slashes at the join are
        // trimmed, so base "b/" and endpoint "/e" become "b/e".
        val url = if (request.endpoint.startsWith("http")) request.endpoint else baseUrl.trimEnd('/') + "/" + request.endpoint.trimStart('/')
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            request.queryParameters.forEach { (name, value) -> if (value != null) addQueryParameter(name, value) }
        }.build()
        // Every body is sent as application/json.
        val body = request.body?.toRequestBody(JSON)
        return Request.Builder()
            .url(httpUrl)
            .apply { request.headers.forEach { (name, value) -> header(name, value) } }
            .apply { if (!request.useCache) cacheControl(CacheControl.FORCE_NETWORK) }
            .method(request.method.name, body ?: if (request.method == HttpRequest.Method.GET) null else "".toRequestBody(JSON))
            .build()
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
