/*
 * Opens a live status feed for each livestream id. channel resolves a websocket controller and a
 * status data source from the DI scope. It forwards each distinct status event as feed messages
 * through one shared flow, then connects the controller in the background. Both jobs run in one
 * supervisor coroutine scope on the main dispatcher, so a failing job does not cancel its
 * siblings. leaveAll cancels those jobs, disconnects every stored controller and empties the map,
 * after which channel can be called again.
 */
package com.zendevia.feed.websocket

import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.feed.internal.log.FeedLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class FeedWebSocketService(
    parentScopeId: String,
    private val logger: FeedLogger
) : ScopeComponent {
    override val scope: DiScope = EmptyScope()

    private val uiScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Keyed by livestreamId, so a second channel call for the same id replaces the stored
     * controller, and leaveAll then disconnects only the latest one.
     */
    private val livestreamWebsocketControllers = mutableMapOf<String, LivestreamWebSocketController>()

    /**
     * No replay and no buffer: emit suspends until all current collectors take the message, and a
     * message emitted while nobody collects is lost.
     */
    private val _webSocketMessages = MutableSharedFlow<FeedWebSocketMessage>()
    val webSocketMessages: Flow<FeedWebSocketMessage> by this::_webSocketMessages

    init {
        bindDi(parentScopeId)
    }

    fun channel(livestreamId: String) {
        val controllerParams: ParametersHolder = parametersOf(DiParameter(livestreamId, "feedElementId"))
        val controllerKey = createKey("", LivestreamWebSocketController::class.java)
        val liveChannelStatusController =
            scope.provideOrNull(controllerKey, controllerParams) as LivestreamWebSocketController? ?: return
        // Stored before the data source lookup, so if that lookup returns null the controller
        // stays in the map without being connected, and leaveAll still calls disconnect on it.
        livestreamWebsocketControllers[livestreamId] = liveChannelStatusController

        val dataSourceParams: ParametersHolder = parametersOf(DiParameter(livestreamId, "feedElementId"))
        val dataSourceKey = createKey("", LivestreamStatusDataSource::class.java)
        val statusDataSource =
            scope.provideOrNull(dataSourceKey, dataSourceParams) as LivestreamStatusDataSource? ?: return

        // distinctUntilChanged drops an event equal to the one before it, so a repeated identical
        // status produces no message.
        statusDataSource.statusEventFlow
            .distinctUntilChanged()
            .onEach { statusChangeEvent ->
                logger.d("$livestreamId - Livestream light status change event: $statusChangeEvent")

                // An Activated event with a payload sends UpdatePayload first and still goes on to
                // send UpdateStatus; a null payload only skips the first message.
                if (statusChangeEvent is LivestreamStatusEvent.Activated) {
                    statusChangeEvent.payload?.let { payload ->
                        _webSocketMessages.emit(FeedWebSocketMessage.UpdatePayload(
                            livestreamId,
                            payload
                        ))
                    }
                }
                // Only Complete and Update events can carry a replay, and only with a non-null
                // replayUrl; for example, Complete with a null replayUrl gives a null replay.
                var replay = if (statusChangeEvent is LivestreamStatusEvent.CompleteLivestream) {
                    statusChangeEvent.replayUrl?.let { LivestreamReplay(it, statusChangeEvent.skipsTo) }
                } else if (statusChangeEvent is LivestreamStatusEvent.UpdateLivestream) {
                    statusChangeEvent.replayUrl?.let { LivestreamReplay(it, statusChangeEvent.skipsTo) }
                } else {
                    null
                }
                // mapToStatus is told whether a replay exists, so the same event can map to a
                // different status depending on replayUrl.
                val status = statusChangeEvent.mapToStatus(replay != null)
                _webSocketMessages.emit(FeedWebSocketMessage.UpdateStatus(livestreamId, status, replay))
            }
            .launchIn(uiScope)

        // Launched after the collector, so on the main dispatcher the collector is queued to start
        // first.
        uiScope.launch {
            logger.i("$$livestreamId - Subscribing livestream light")
            val result = liveChannelStatusController.connect()
            when (result) {
                LivestreamWebSocketConnectResult.Success ->
                    logger.i("$livestreamId - Subscribed livestream light")
                LivestreamWebSocketConnectResult.Failure.ConnectionTimeout ->
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection timeout")
                LivestreamWebSocketConnectResult.Failure.UnknownConnectionError ->
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection unknown error")
                is LivestreamWebSocketConnectResult.Failure.ConnectionRejected ->
                    logger.e("$livestreamId - Error subscribing livestream light status changes - Reason: Connection rejected: ${result.cause}")
            }
        }
    }

    fun leaveAll() {
        logger.i("Disconnecting all light channels")
        // cancelChildren stops the collectors and any pending connect, but the scope itself stays
        // active for later channel calls.
        uiScope.coroutineContext.cancelChildren()
        // Each stored controller is disconnected in turn, and the results are only logged, so a
        // failure does not stop the loop or the clear below.
        livestreamWebsocketControllers.forEach { (id, liveChannelStatusController) ->
            when (liveChannelStatusController.disconnect()) {
                LivestreamWebSocketDisconnectResult.Success ->
                    logger.d("$id - Livestream light disconnected")
                LivestreamWebSocketDisconnectResult.Failure.NoConnection ->
                    logger.d("$id - Livestream light failed to disconnect")
            }
        }
        livestreamWebsocketControllers.clear()
    }
}
