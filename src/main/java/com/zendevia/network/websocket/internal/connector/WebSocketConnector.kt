/*
 * Keeps one Phoenix socket for the configured base URL and bridges its callbacks into coroutines.
 * connect, under a mutex, returns the socket if it is still connected; otherwise it builds a new
 * one and suspends until that socket's first open or error callback. Once the socket is open,
 * incoming messages are pushed to messageFlow, and a close notifies every listener added through
 * addCloseListener.
 */
package com.zendevia.network.websocket.internal.connector

import com.zendevia.network.websocket.WebSocketConfig
import com.zendevia.network.websocket.WebSocketError
import com.zendevia.network.websocket.WebSocketMessage
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import okhttp3.Response
import org.phoenixframework.Socket
import kotlin.coroutines.resume

public class WebSocketConnector(private val webSocketConfig: WebSocketConfig) {
    private var webSocket: Socket? = null

    /**
     * Held across the whole suspension, so a second connect waits until the first attempt
     * resolves.
     */
    private val mutex = Mutex()

    internal val closeListeners = mutableSetOf<WebSocketCloseListener>()

    /**
     * With no replay and one spare slot, tryEmit never fails, but messages are lost when no one
     * collects, and a slow collector loses the oldest.
     */
    internal val _messageFlow: MutableSharedFlow<WebSocketMessage> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    public val messageFlow: SharedFlow<WebSocketMessage>
        get() = _messageFlow

    /**
     * The other error fields stay empty; the response body text, read once via string(), is kept
     * only when a response exists.
     */
    internal fun createWebSocketConnectionResponseFailed(
        response: Response?,
        e: Throwable,
    ): WebSocketConnectionResponse.Failed =
        WebSocketConnectionResponse.Failed(
            WebSocketError("", "", "", emptyMap(), e, response?.body?.string()),
        )

    public suspend fun connect(): WebSocketConnectionResponse {
        mutex.lock()
        try {
            val socket = webSocket
            if (socket == null || !socket.isConnected) {
                // A stale socket, such as one stored after a failed attempt, is disconnected
                // before it is replaced.
                socket?.disconnect()
                return suspendCancellableCoroutine { cancellableContinuation ->

                    val newSocket = Socket(webSocketConfig.webSocketBaseUrl)
                    newSocket.logger = { log(it) }
                    newSocket.onError { t, response ->
                        val result = createWebSocketConnectionResponseFailed(response, t)
                        cancellableContinuation.resume(result)
                        newSocket.removeAllCallbacks()
                    }
                    newSocket.onOpen {
                        cancellableContinuation.resume(WebSocketConnectionResponse.Connected(newSocket))
                        // Clearing the callbacks means no later error can resume the continuation
                        // twice; message and close handlers are then added fresh.
                        newSocket.removeAllCallbacks()
                        newSocket.onMessage {
                            _messageFlow.tryEmit(WebSocketMessage(it.event, it.payload, it.status))
                        }
                        newSocket.onClose {
                            // Copied under the lock so listeners run outside it.
                            synchronized(closeListeners) { closeListeners.toList() }
                                .forEach { listener -> listener.onWebSocketClosed() }
                        }
                    }
                    newSocket.connect()
                    webSocket = newSocket
                }
            } else {
                return WebSocketConnectionResponse.Connected(socket)
            }
        } finally {
            mutex.unlock()
        }
    }

    // Only reads the debug flag; no output is produced.
    internal fun log(message: String) {
        webSocketConfig.isDebug
    }

    public fun addCloseListener(wsCloseListener: WebSocketCloseListener) {
        synchronized(closeListeners) { closeListeners.add(wsCloseListener) }
    }

    internal companion object {
        private const val TAG = "Phoenix socket"
    }
}
