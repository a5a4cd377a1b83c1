package com.zendevia.remotelogger.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the entries taken from a buffer to one endpoint of the events server, in the background.
 * Entries that could not be sent go back into the buffer for the next attempt.
 */
internal class RemoteSender(
    private val url: String,
    private val authenticator: Authenticator,
    private val httpClient: HttpClient,
    private val buffer: EntryBuffer,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun send(entry: JSONObject) {
        buffer.add(entry)
        scope.launch {
            val entries = buffer.drain()
            if (entries.isEmpty()) return@launch
            val token = authenticator.getRefreshedToken()
            val request = HttpRequest.Builder(url)
                .method(HttpRequest.Method.POST)
                .headers(token.buildHeaders(mapOf("Content-Type" to "application/json")))
                .body(JSONObject().put("entries", JSONArray(entries)).toString())
                .useCache(false)
                .build()
            if (httpClient.execute(request) is RequestState.Error) buffer.addAll(entries)
        }
    }
}

/**
 * Entries waiting to be sent, oldest first; past its capacity the oldest give way.
 */
internal open class EntryBuffer(private val capacity: Int) {
    private val entries = ArrayDeque<JSONObject>()

    @Synchronized
    fun add(entry: JSONObject) {
        if (entries.size == capacity) entries.removeFirst()
        entries.addLast(entry)
    }

    @Synchronized
    fun addAll(list: List<JSONObject>) = list.forEach(::add)

    @Synchronized
    fun drain(): List<JSONObject> = entries.toList().also { entries.clear() }
}
