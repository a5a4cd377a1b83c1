/*
 * Connects through the connector to get a Phoenix socket, joins one channel on it, relays the
 * channel's incoming messages into a shared flow and sends pushes over that channel. connect gets
 * the socket, subscribe runs the join behind a mutex and a timeout, and joinChannel turns the
 * join's "ok" or "error" reply into a result, storing a Subscription on "ok". The nullable
 * subscription field is the shared state: sendMessage, updatePayload and disconnect all read it,
 * and disconnect clears it and cancels pending relays. sendMessage returns NoConnection until a
 * join has succeeded.
 */
package com.zendevia.network.websocket.internal.client

import com.zendevia.network.websocket.WebSocketClient
import com.zendevia.network.websocket.WebSocketConnectResult
import com.zendevia.network.websocket.WebSocketDisconnectResult
import com.zendevia.network.websocket.WebSocketError
import com.zendevia.network.websocket.WebSocketMessage
import com.zendevia.network.websocket.WebSocketSendMessageResult
import com.zendevia.network.websocket.WebSocketUpdatePayloadResult
import com.zendevia.network.websocket.internal.client.model.Subscription
import com.zendevia.network.websocket.internal.connector.WebSocketConnectionResponse
import com.zendevia.network.websocket.internal.connector.WebSocketConnector
import java.net.SocketException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import org.phoenixframework.Message
import org.phoenixframework.Socket

internal class DefaultWebSocketClient(
    private val channelName: String,
    private val connector: WebSocketConnector
) : WebSocketClient {

    companion object {
        /**
         * Join deadline; when it expires subscribe returns ConnectionTimeout, and the cancellation
         * makes joinChannel leave the half-joined channel.
         */
        private const val SUBSCRIPTION_TIMEOUT_MILLIS = 10_000L
        private const val OK = "ok"
        private const val ERROR = "error"
        private const val TIMEOUT = "timeout"
        private const val SUBSCRIPTION_FAILED_STATUS_TEXT =
            "Socket was connected but couldn't subscribe to the topic!"
    }

    /**
     * Set only in the join's "ok" callback and cleared only by disconnect; isSubscribed treats
     * non-null as connected.
     */
    private var subscription: Subscription? = null
    /**
     * SupervisorJob keeps one failed relay from cancelling the scope, and disconnect cancels only
     * its children, so later joins can still launch relays.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * No replay or buffer: with no collector an emitted message is dropped, otherwise emit
     * suspends until every collector has taken it.
     */
    private val _messagesFlow = MutableSharedFlow<WebSocketMessage>()
    override val messagesFlow: Flow<WebSocketMessage> = _messagesFlow
    private val mutex = Mutex()

    private suspend fun subscribe(
        socket: Socket,
        topic: String,
        payload: Map<String, Any>?
    ): WebSocketConnectResult {
        // Concurrent callers queue here, so the second one rechecks isSubscribed after the first
        // join finished and gets AlreadyConnected instead of joining again.
        return mutex.withLock {
            if (!isSubscribed(payload)) {
                // withTimeoutOrNull yields null on expiry, which the elvis maps to
                // ConnectionTimeout.
                withTimeoutOrNull(SUBSCRIPTION_TIMEOUT_MILLIS) {
                    joinChannel(socket, topic, payload)
                } ?: WebSocketConnectResult.Failure.ConnectionTimeout
            } else {
                WebSocketConnectResult.AlreadyConnected
            }
        }
    }

    private suspend fun joinChannel(
        socket: Socket,
        topic: String,
        payload: Map<String, Any>?
    ): WebSocketConnectResult {
        return suspendCancellableCoroutine { continuation ->
            val channel = socket.channel(topic, payload ?: emptyMap())
            // Without this a join answered after the timeout would leave a joined channel that no
            // Subscription points to.
            continuation.invokeOnCancellation { channel.leave() }

            // The callback cannot suspend, so each message is emitted from ioScope; returning the
            // message leaves it unchanged for the channel.
            channel.onMessage { message ->
                ioScope.launch { _messagesFlow.emit(message.toWebSocketMessage()) }
                message
            }

            channel
                .join()
                .receive(OK) {
                    // A repeated "ok" or one arriving after cancellation neither resumes the
                    // continuation twice nor replaces the stored subscription.
                    if (subscription == null && continuation.isActive) {
                        subscription = Subscription(channel)
                        continuation.resume(WebSocketConnectResult.Success)
                    }
                }
                .receive(ERROR) { errorMessage ->
                    if (subscription == null) {
                        // Only reached while nothing is subscribed; the failure carries the server
                        // reply plus a SocketException, and the channel is left afterwards.
                        val e = WebSocketError(
                            eventType = errorMessage.event,
                            statusText = errorMessage.status,
                            refId = errorMessage.joinRef,
                            payload = errorMessage.payload,
                            exception = SocketException(SUBSCRIPTION_FAILED_STATUS_TEXT)
                        )
                        continuation.resume(
                            WebSocketConnectResult.Failure.ConnectionError(
                                e
                            )
                        )
                        channel.leave()
                    }
                }
        }
    }

    override suspend fun connect(payload: Map<String, Any>?): WebSocketConnectResult {
        // Checked outside the lock as a fast path; subscribe checks again under the mutex before
        // joining.
        return if (!isSubscribed(payload)) {
            val response = connector.connect()

            when (response) {
                is WebSocketConnectionResponse.Connected -> {
                    subscribe(response.socket, channelName, payload)
                }

                is WebSocketConnectionResponse.Failed -> {
                    WebSocketConnectResult.Failure.ConnectionError(error = response.error)
                }
            }
        } else {
            WebSocketConnectResult.AlreadyConnected
        }
    }

    override suspend fun sendMessage(message: WebSocketMessage): WebSocketSendMessageResult {
        return subscription?.let { pushMessage(it, message) }
            ?: WebSocketSendMessageResult.Failure.NoConnection
    }

    /**
     * Only swaps the payload on an existing subscription and never rejoins; with no subscription
     * it returns NoConnection and stores nothing.
     */
    override fun updatePayload(payload: Map<String, Any>): WebSocketUpdatePayloadResult {
        return if (isSubscribed(payload)) {
            WebSocketUpdatePayloadResult.Success
        } else {
            WebSocketUpdatePayloadResult.Failure.NoConnection
        }
    }

    private fun updatePayload(subscription: Subscription, payload: Map<String, Any>) {
        // Map equality compares entries, so passing an equal but distinct map keeps the stored
        // instance.
        if (payload != subscription.payload) {
            subscription.payload = payload
        }
    }

    /**
     * Also writes a non-null payload into the current subscription; with the default null it is a
     * pure check.
     */
    private fun isSubscribed(payload: Map<String, Any>? = null): Boolean {
        subscription?.let {
            if (payload != null) {
                updatePayload(it, payload)
            }

            return true
        } ?: return false
    }

    private fun Message.toWebSocketMessage(): WebSocketMessage {
        return WebSocketMessage(
            eventType = event,
            payload = payload,
            statusText = status
        )
    }

    private suspend fun pushMessage(
        subscription: Subscription,
        message: WebSocketMessage
    ): WebSocketSendMessageResult {
        // Without a reply the push's own timeout (10 s) fires, so the call ends with a failure
        // instead of suspending until the caller is cancelled.
        return suspendCancellableCoroutine { continuation ->
            val failed: (Message) -> Unit = { errorMessage ->
                val e = WebSocketError(
                    eventType = errorMessage.event,
                    statusText = errorMessage.status,
                    refId = errorMessage.joinRef,
                    payload = errorMessage.payload
                )

                continuation.resume(WebSocketSendMessageResult.Failure.WebSocketFailure(error = e))
            }
            // The "ok" reply becomes Success with the reply as a WebSocketMessage, while "error"
            // and "timeout" share the same failure mapping.
            subscription.channel
                .push(message.eventType, message.payload)
                .receive(OK) {
                    continuation.resume(
                        WebSocketSendMessageResult.Success(
                            it.toWebSocketMessage()
                        )
                    )
                }
                .receive(ERROR, failed)
                .receive(TIMEOUT, failed)
        }
    }

    override fun disconnect(): WebSocketDisconnectResult {
        return subscription?.let {
            // The channel is left before the field is cleared, and cancelChildren then drops
            // relays still waiting to emit while the scope stays usable.
            it.channel.leave()
            subscription = null
            ioScope.coroutineContext.cancelChildren()
            WebSocketDisconnectResult.Success
        } ?: WebSocketDisconnectResult.Failure.NoConnection
    }
}
