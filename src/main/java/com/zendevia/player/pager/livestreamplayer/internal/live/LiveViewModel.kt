/*
 * Runs the player screen for one livestream. It looks the livestream up by id, opens its
 * websocket, and, from onViewCreated on, collects status, product, streamer, caption, visibility
 * and shared-player flows. The screen's lifecycle is a sealed State machine: Loading,
 * Live.NotEntered, Live.Entered, Ended and Failed. That State is combined with the product list
 * into uiState, while one-shot commands for the view go out through uiAction.
 * startLivestreamPlayer sends a start command, and the view must answer with onLivestreamStarted
 * or onLivestreamStartFailed to move the state on. onStopped, loss of visibility and onCleared all
 * route through stopLivestreamPlayer.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.product.Product
import com.zendevia.datatracking.EventTracker
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel.State.Live
import com.zendevia.player.pager.livestreamplayer.internal.live.analytics.LivestreamEvent
import com.zendevia.player.pager.livestreamplayer.internal.live.analytics.LivestreamEventsMapper
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.remotelogger.qos.QosLivestreamStatus
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.remotelogger.qos.WebSocketConnected
import com.zendevia.remotelogger.qos.WebSocketDisconnected
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.ShoppingEventsMapper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The version of the Phoenix channel client the livestream websocket runs on.
 */
private const val PHOENIX_SDK_VERSION = "1.3.1"

/**
 * Each instance serves a single livestreamId. embedInstanceId scopes the fullscreen check, so two
 * embeds of the same livestream are judged separately.
 */
@Suppress("TooManyFunctions", "LongParameterList", "LongMethod")
internal class LiveViewModel(
    private val livestreamId: String,
    private val playerSharedViewModel: PlayerSharedViewModel,
    private val livestreamStatusDataSource: LivestreamStatusDataSource,
    private val livestreamWebSocketController: LivestreamWebSocketController,
    private val updateProductEventsRepository: UpdateProductEventsRepository,
    private val activeStreamersRepository: ActiveStreamersRepository,
    private val usernameRepository: UsernameRepository,
    private val soldOutProductEventsRepository: SoldOutProductEventsRepository,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    internal val logger: LivestreamLogger,
    private val eventTracker: EventTracker,
    private val livestreamEventsMapper: LivestreamEventsMapper,
    private val livestreamEventPayloadBuilder: LivestreamEventPayloadBuilder,
    private val timeHelper: TimeHelper,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val subtitleHelper: SubtitleHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val fullscreenStateHolder: FullscreenStateHolder,
    private val storyBlockEnteredLivestreamsController: StoryBlockEnteredLivestreamController,
    private val qosReporter: QosReporter,
    internal val audioStateObservable: AudioStateObservable,
    feedElementRepository: BasicFeedElementRepository,
    internal val pipObservable: PipObservable,
    internal val embedInstanceId: String,
) : ViewModel() {
    // The as? cast turns both a missing element and a non-livestream element into null, and either
    // case makes construction throw IllegalArgumentException.
    internal val livestream: Livestream = feedElementRepository.getFeedElementById(livestreamId) as? Livestream
        ?: throw IllegalArgumentException("Livestream with id $livestreamId not found")
    // This starts as the livestream's own provider info and is replaced only by
    // updateProviderInfo. Start commands send a copy of the livestream carrying this value, while
    // the QoS reports read livestream.providerInfo directly.
    private var providerInfo = livestream.providerInfo
    // Seeded from the livestream's products. It is combined into uiState, so any new list value
    // recomputes the UI state.
    internal val products = MutableStateFlow(livestream.products)

    // Holds the products currently marked sold out, so that a Reset event can un-mark exactly
    // those before applying its own list. onHighlightedProductClicked also checks it by id.
    private val soldOutProducts = mutableSetOf<LivestreamProduct>()
    private val _activeStreamers = MutableStateFlow<Set<LivestreamStreamer>>(emptySet())

    // Every flow of the lifecycle state begins at Loading with no poll or question shown.
    private val state: MutableStateFlow<State> = MutableStateFlow(State.Loading())
    // Eagerly started with a default LiveUiState(), so it holds a value before anyone collects. It
    // then recomputes whenever either the lifecycle state or the products list changes.
    val uiState: StateFlow<LiveUiState> = state.combine(products) { state, products -> state.toLiveUiState(products) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, LiveUiState())
    val activeStreamers: StateFlow<Set<LivestreamStreamer>> = _activeStreamers

    // Created with no replay and no buffer. emit therefore suspends until current subscribers take
    // the value, and an action emitted while nobody collects is dropped.
    internal val _uiAction = MutableSharedFlow<LiveUiAction>()
    val uiAction: SharedFlow<LiveUiAction> = _uiAction
    // Read each time the tracking payload is built, so tracked events carry whatever product is
    // highlighted at that moment.
    internal var highlightedProduct: LivestreamProduct? = null
    internal var wasMutedBeforeDetached = false

    //to track watch time
    private val elapsedTime: Double
        get() = timeHelper.millisToSecondsAndMicrosecondsPrecision(liveDuration)

    // Milliseconds since the livestream's parsed start time; elapsedTime above converts this same
    // value through timeHelper. A missing start string, or a null parse result, gives 0. For
    // example, a start parsed 90000 ms before currentTime() yields 90000.
    private val liveDuration: Long
        get() = livestream.startedAtStr?.let(timeHelper::parseUTCDate)
            ?.let { timeHelper.currentTime() - it.time } ?: 0

    // This is a getter, so a fresh payload is built on every read, with the current elapsed time
    // and highlighted product.
    private val livestreamTrackingPayload: Map<String, Any>
        get() = livestreamEventPayloadBuilder.build(
            livestream = livestream,
            currentSeekTime = elapsedTime,
            isActive = true,
            highlightedEntity = highlightedProduct
        )


    // Runs the connect call in viewModelScope and only logs the outcome. No failure branch retries
    // or changes the state.
    private fun connectWebSocket() {
        viewModelScope.launch {
            logger.i("${livestream.elementId} - Subscribing livestream WebSocket")
            when (val result = livestreamWebSocketController.connect()) {
                LivestreamWebSocketConnectResult.Success -> {
                    logger.d("${livestream.elementId} - Subscribed livestream WebSocket")
                }

                is LivestreamWebSocketConnectResult.Failure.ConnectionRejected -> {
                    logger.e(
                        "${livestream.elementId} - Error subscribing livestream WebSocket " +
                                "- Reason: connection rejected ${result.cause}"
                    )
                }

                is LivestreamWebSocketConnectResult.Failure.ConnectionTimeout -> {
                    logger.e(
                        "${livestream.elementId} - Error subscribing livestream WebSocket - Reason: connection time out"
                    )
                }

                is LivestreamWebSocketConnectResult.Failure.UnknownConnectionError -> {
                    logger.e(
                        "${livestream.elementId} - Error subscribing livestream WebSocket - Reason: connection unknown error"
                    )
                }
            }
        }
    }

    // Records the product as sold out and tells the view to show it that way.
    private fun handleDisableProduct(disabledProduct: SoldOutProductEvent.SingleProduct.Disabled) {
        soldOutProducts.add(disabledProduct.product)
        sendUiAction(LiveUiAction.ToggleProductSoldOut(disabledProduct.product.id, true))
    }

    // Removing a product that was not in the set is harmless; the view is still told to mark it
    // available.
    private fun handleEnableProduct(enabledProduct: SoldOutProductEvent.SingleProduct.Enabled) {
        soldOutProducts.remove(enabledProduct.product)
        sendUiAction(LiveUiAction.ToggleProductSoldOut(enabledProduct.product.id, false))
    }

    private fun handleResetDisabledProduct(sendEvent: SoldOutProductEvent.Reset) {
        // First un-marks every product previously sold out, then clears the set, then marks each
        // product in the event. For example, a set {A, B} and a reset with [B, C] emit A false, B
        // false, B true, C true, leaving the set as {B, C}.
        soldOutProducts.forEach {
            sendUiAction(LiveUiAction.ToggleProductSoldOut(it.id, false))
        }
        soldOutProducts.clear()
        sendEvent.disabledProducts.forEach {
            soldOutProducts.add(it)
            sendUiAction(LiveUiAction.ToggleProductSoldOut(it.id, true))
        }
    }

    // True only when this embed instance is fullscreen and the controller has recorded this
    // livestream as entered.
    private fun isEntered() =
        fullscreenStateHolder.isFullscreen(embedInstanceId) && storyBlockEnteredLivestreamsController.isEntered(livestreamId)


    internal fun isStoryBlockCompactView() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    // Dispatches the three sold-out event kinds to their handlers. Any other event type is
    // ignored.
    private fun observeDisabledProductEvents() {
        soldOutProductEventsRepository.soldOutProductEventFlow.onEach { sendEvent ->
            if (sendEvent is SoldOutProductEvent.SingleProduct.Disabled) {
                handleDisableProduct(sendEvent)
            } else if (sendEvent is SoldOutProductEvent.SingleProduct.Enabled) {
                handleEnableProduct(sendEvent)
            } else if (sendEvent is SoldOutProductEvent.Reset) {
                handleResetDisabledProduct(sendEvent)
            }

        }.launchIn(viewModelScope)
    }

    // Collection happens inside the launched coroutine, so it lasts until viewModelScope is
    // cancelled.
    private fun observeHighlightedProductEvents() {
        viewModelScope.launch {
            logger.i("${livestream.elementId} - Subscribing to highlight product events")
            highlightProductEventsRepository.highlightProductEventsFlow.collect(
                HighlightedProductEventCollector(this@LiveViewModel)
            )
        }
    }

    // Only Live.Entered stores the caption flag; every other state is left as it is. When a state
    // becomes Entered, it reads the current subtitle value, so changes made before entering are
    // not lost.
    private fun observeLiveCaptionChanges() {
        subtitleHelper.subtitleStateFlow.onEach { subtitleState ->
            state.update { prevState ->
                when (prevState) {
                    is State.Loading, is State.Failed, is State.Ended, is State.Live.NotEntered -> prevState
                    is Live.Entered -> prevState.copy(isLiveCaptionOn = subtitleState.isLiveCaptionOn)
                }
            }
        }.launchIn(viewModelScope)
    }

    // Hands each shared player action to SharedViewModelActionCollector for as long as
    // viewModelScope lives.
    private fun observeSharedViewModelActions() {
        viewModelScope.launch {
            playerSharedViewModel.actionFlow.collect(SharedViewModelActionCollector(this@LiveViewModel))
        }
    }

    // Only Activated events matter here. A changed provider payload restarts the player, but only
    // while this livestream is the visible page.
    private fun observeStatusEvents() {
        livestreamStatusDataSource.statusEventFlow
            .onEach { statusChange ->
                logger.v("${livestream.elementId} - Livestream status change event: $statusChange")
                if (statusChange is LivestreamStatusEvent.Activated) {
                    val isVisibleLivestream = livestream.elementId == playerSharedViewModel.visibleElementId.value
                    // updateProviderInfo runs first on purpose, so the new payload is stored even
                    // when the page is not visible and is used at the next start.
                    // startLivestreamPlayer changes nothing if the state is already Live.
                    if (updateProviderInfo(statusChange) && isVisibleLivestream) {
                        startLivestreamPlayer()
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    // Mirrors the repository's active streamer set into _activeStreamers. Because the target is a
    // StateFlow, an equal set does not re-emit.
    private fun observeStreamerEvents() {
        logger.i("${livestream.elementId} - Subscribing to streamers events")
        activeStreamersRepository.activeStreamersFlow
            .onEach {
                logger.d("Observing joined streamers activeStreamers: $it")
                _activeStreamers.value = it
            }
            .launchIn(viewModelScope)
    }

    private fun observeUpdateProductsEvents() {
        viewModelScope.launch {
            logger.i("${livestream.elementId} - Subscribing livestream update products changes")
            updateProductEventsRepository.updateProductsEventsFlow.collect(
                UpdateProductsCollector(this@LiveViewModel)
            )
        }
    }

    // The visible element id is compared with this livestream's id, and every change flows into
    // onVisibilityChanged.
    private fun observeVisibilityChanges() {
        playerSharedViewModel.visibleElementId.onEach { visibleElementId ->
            onVisibilityChanged(livestream.elementId == visibleElementId)
        }.launchIn(viewModelScope)
    }

    private fun onVisibilityChanged(isVisible: Boolean) {
        logger.i("${livestream.elementId} - Visibility changed: $isVisible")

        // A visible page still stops when the story block is both fullscreen and compact, because
        // shouldResumeIfStoryBlock returns false in that case.
        if (isVisible && shouldResumeIfStoryBlock()) {
            startLivestreamPlayer()
        } else {
            stopLivestreamPlayer()
        }
    }

    // Sent once the player reaches a Live state. The provider field is the name of
    // providerInfo.name's constant, lowercased, and a null elementId is reported as an empty
    // string.
    private fun reportConnection() {
        qosReporter.report(
            WebSocketConnected(
                phoenixSdkVersion = PHOENIX_SDK_VERSION,
                elapsedTimeInMillis = liveDuration,
                isActive = true,
                liveStreamStatus = QosLivestreamStatus.ACTIVE,
                liveStreamId = livestream.elementId.orEmpty(),
                provider = livestream.providerInfo.name.name.lowercase(),
                liveStreamSdkVersion = "6.9.3"
            )
        )
    }

    // isUserInitiated is true when the user stops playback through stopLivestreamPlayer while
    // entered, and false when a start fails.
    private fun reportDisconnect(isUserInitiated: Boolean) {
        qosReporter.report(
            WebSocketDisconnected(
                phoenixSdkVersion = PHOENIX_SDK_VERSION,
                userTriggered = isUserInitiated,
                elapsedTimeInMillis = liveDuration,
                isActive = false,
                liveStreamStatus = QosLivestreamStatus.IDLE,
                liveStreamId = livestream.elementId.orEmpty(),
                provider = livestream.providerInfo.name.name.lowercase(),
                liveStreamSdkVersion = "6.9.3"
            )
        )
    }

    // All given actions are emitted in order from one coroutine, so a single call keeps its
    // sequence even if an emit suspends.
    internal fun sendUiAction(vararg actions: LiveUiAction) {
        viewModelScope.launch {
            actions.forEach {
                _uiAction.emit(it)
            }
        }
    }

    // False only when the story block is fullscreen and in compact view. For example, fullscreen
    // without compact gives true, and compact without fullscreen gives true.
    private fun shouldResumeIfStoryBlock() = !(storyBlockObservable.isInFullscreen() && isStoryBlockCompactView())

    // Acts only from Loading, Failed or Ended. It sends a start command and moves back to Loading,
    // keeping the current interaction state. A state that is already Live is returned unchanged,
    // so repeated calls do not restart playback.
    internal fun startLivestreamPlayer(isMuted: Boolean = false) {
        state.update { prevState ->
            when (prevState) {
                is State.Loading, is State.Failed, is State.Ended -> {
                    // Tracks a rejoin only when a fullscreen story block goes from Ended back to
                    // playback while the livestream is entered. A first start from Loading or
                    // Failed tracks nothing here.
                    if (storyBlockObservable.isStoryBlock() &&
                        storyBlockObservable.isInFullscreen() &&
                        prevState is State.Ended && isEntered()) {
                        trackLivestreamEvent(LivestreamEvent.StartActiveWatch)
                        hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserJoined(livestream.elementId))
                    }
                    // The copy carries the newest providerInfo, which can differ from
                    // livestream.providerInfo after an Activated event.
                    sendUiAction(
                        LiveUiAction.StartLivestreamPlayer(
                            livestream.copy(providerInfo = providerInfo),
                            isMuted
                        )
                    )
                    // The state returns to Loading until the view reports the outcome through
                    // onLivestreamStarted or onLivestreamStartFailed.
                    State.Loading(prevState.interactionState)
                }

                is State.Live.Entered, is State.Live.NotEntered -> prevState
            }
        }
    }

    private fun stopLivestreamPlayer() {
        // The leave events are reported only when the user was in Entered. Stopping from any other
        // state just sends the stop command.
        if (state.value is State.Live.Entered) {
            reportDisconnect(true)
            hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserLeft(livestream.elementId))
        }
        sendUiAction(LiveUiAction.StopLivestreamPlayer)
        // Every state becomes Ended and keeps its interaction state, so an open poll or question
        // survives a stop and later restart.
        state.update { prevState ->
            State.Ended(prevState.interactionState)
        }
    }

    private fun stopUsernameObserving(){
        logger.i("Stop observing username changes")
        usernameRepository.destroy()
    }

    // The mapper's result is passed straight to eventTracker, using the payload built at call
    // time.
    private fun trackLivestreamEvent(event: LivestreamEvent) =
        livestreamEventsMapper.toTrackingEvent(event, livestreamTrackingPayload).let(eventTracker::track)

    // Returns true only when the event has a non-null payload that differs from the stored one.
    // For example, a null payload or the same payload returns false and leaves providerInfo
    // untouched.
    private fun updateProviderInfo(statusChange: LivestreamStatusEvent.Activated): Boolean {
        val newPayload = statusChange.payload ?: return false
        if (providerInfo.payload == newPayload) return false
        providerInfo = providerInfo.copy(payload = newPayload)
        return true
    }

    // Called for every distinct state value from onViewCreated. Entered locks swiping between
    // pages and every other state unlocks it.
    internal fun updateSwipeState(state: State) {
        if (state is State.Live.Entered) {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeLockRequired)
        } else {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnSwipeUnLockRequired)
        }
    }

    // Only Entered holds a chat state; focus changes in other states are dropped. In Entered,
    // focus changes which chat-related flags toLiveUiState sets.
    fun onChatInputFocusChanged(isFocused: Boolean) {
        state.update { prevState ->
            when (prevState) {
                is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> prevState
                is Live.Entered ->
                    prevState.copy(
                        chatState = when (isFocused) {
                            true -> Live.Entered.ChatState.FOCUSED
                            false -> Live.Entered.ChatState.NOT_FOCUSED
                        }
                    )
            }
        }
    }

    fun onChatMessageSent() {
        trackLivestreamEvent(LivestreamEvent.SendChat)
    }

    // The livestream is marked exited and username observing is stopped before the player is
    // stopped and the websocket is disconnected. Disconnect results other than Success and
    // NoConnection are not logged.
    public override fun onCleared() {
        storyBlockEnteredLivestreamsController.onLivestreamExited(livestream.elementId)
        stopUsernameObserving()
        stopLivestreamPlayer()
        val result = livestreamWebSocketController.disconnect()
        if (result == LivestreamWebSocketDisconnectResult.Success) {
            logger.d("${livestream.elementId} - Livestream WebSocket disconnected")
        } else if (result == LivestreamWebSocketDisconnectResult.Failure.NoConnection) {
            logger.w("${livestream.elementId} - No connection to disconnect livestream WebSocket")
        }
        super.onCleared()
    }

    fun onCloseClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnCloseClicked(livestream))
    }

    fun onEnterLivestreamClicked() {
        // The livestream is recorded as entered before the compact-view check, so a later
        // onLivestreamStarted or startLivestreamPlayer sees isEntered as true once fullscreen.
        storyBlockEnteredLivestreamsController.onLivestreamEntered(livestreamId)
        // In compact story block view, entering is delegated to the shared view model and the
        // state is left unchanged.
        if (isStoryBlockCompactView()) {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnEnterLivestreamInCompactStoryBlock)
            return
        }

        // The return inside this lambda is a non-local return from the method, because update is
        // inline. So in any state but NotEntered, no hydration request or join tracking happens.
        state.update { prevState ->
            when (prevState) {
                is State.Failed, is State.Loading, is State.Ended, is State.Live.Entered -> return
                is State.Live.NotEntered -> {
                    // The current caption flag is copied in, because the caption collector ignores
                    // NotEntered.
                    prevState.copyAsEntered(subtitleHelper.subtitleStateFlow.value.isLiveCaptionOn)
                }
            }
        }
        // Shopping data is requested only when the current products list is non-empty.
        if (products.value.isNotEmpty()) {
            sendUiAction(LiveUiAction.RequestShoppingHydration)
        }
        trackLivestreamEvent(LivestreamEvent.StartActiveWatch)
        hostAppAnalyticsReporter.report(LivestreamAnalyticEvent.UserJoined(livestream.elementId))
    }

    fun onHeartSent() {
        trackLivestreamEvent(LivestreamEvent.SendHeart)
    }

    // Works only in Entered. A sold-out product, matched by id against product.internalId, is
    // tracked without opening details. Otherwise details open and the click is tracked at the end,
    // so each Entered click is tracked exactly once.
    fun onHighlightedProductClicked(product: Product) {
        when (state.value) {
            is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> return
            is Live.Entered -> {
                if (soldOutProducts.any { soldOutProduct -> soldOutProduct.id == product.internalId }) {
                    trackLivestreamEvent(LivestreamEvent.ClickedHighlightedProduct)
                    return
                }
                sendUiAction(LiveUiAction.ShowShoppingProductDetails(product))
            }
        }
        trackLivestreamEvent(LivestreamEvent.ClickedHighlightedProduct)
    }

    // Any state becomes Failed, keeping its interaction state, and a non-user disconnect is
    // reported.
    fun onLivestreamStartFailed(joinChannelResult: LivestreamJoinChannelResult) {
        logger.w("Unable to join channel! $joinChannelResult")
        state.update { prevState ->
            State.Failed(prevState.interactionState)
        }
        reportDisconnect(false)
    }

    // This is the view's confirmation that playback began. A non-live state becomes Entered or
    // NotEntered depending on isEntered. A state already Live returns from the method before
    // reportConnection, so a duplicate confirmation reports nothing.
    fun onLivestreamStarted() {
        state.update { prevState ->
            when (prevState) {
                is State.Failed, is State.Loading, is State.Ended -> {
                    // Entered picks up the current caption flag and the compact-view flag.
                    // NotEntered takes only the compact-view flag.
                    if (isEntered()) {
                        Live.Entered(
                            interactionState = prevState.interactionState,
                            isLiveCaptionOn = subtitleHelper.subtitleStateFlow.value.isLiveCaptionOn,
                            isInCollapsedStoryBlock = isStoryBlockCompactView()
                        )
                    } else {
                        State.Live.NotEntered(prevState.interactionState, isStoryBlockCompactView())
                    }
                }

                is State.Live.Entered, is State.Live.NotEntered -> return
            }
        }
        reportConnection()
    }

    fun onMoreClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnMoreClicked(livestream))
    }

    fun onNextClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnNextClicked(livestream))
    }

    // Showing a poll always sets POLL, but hiding one clears the state only if POLL is current.
    // For example, with QUESTION showing, hiding a poll leaves QUESTION.
    fun onPollVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.POLL) return@update prevState
            val newInteractionState = if (isVisible) InteractionState.POLL else InteractionState.NONE

            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = newInteractionState)
                is State.Ended -> prevState.copy(interactionState = newInteractionState)
                is State.Failed -> prevState.copy(interactionState = newInteractionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = newInteractionState)
                is State.Live.Entered -> prevState.copy(interactionState = newInteractionState)
            }
        }
    }

    fun onPreviousClicked() {
        playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnPrevClicked(livestream))
    }

    // Same rule as for polls. Hiding a question resets to NONE only when QUESTION is the current
    // interaction state.
    fun onQuestionVisibilityChanged(isVisible: Boolean) {
        state.update { prevState ->
            if (!isVisible && prevState.interactionState != InteractionState.QUESTION) return@update prevState
            val newInteractionState = if (isVisible) InteractionState.QUESTION else InteractionState.NONE

            when (prevState) {
                is State.Loading -> prevState.copy(interactionState = newInteractionState)
                is State.Ended -> prevState.copy(interactionState = newInteractionState)
                is State.Failed -> prevState.copy(interactionState = newInteractionState)
                is State.Live.NotEntered -> prevState.copy(interactionState = newInteractionState)
                is State.Live.Entered -> prevState.copy(interactionState = newInteractionState)
            }
        }
    }

    // The shopping overlay can only be opened in Entered; every other state ignores the click.
    fun onShoppingBagClicked() {
        when (state.value) {
            is State.Loading, is State.Ended, is State.Failed, is State.Live.NotEntered -> return
            is Live.Entered -> sendUiAction(LiveUiAction.ShowShoppingOverlay)
        }
    }

    // Shopping events are tracked with the same livestream payload as the other livestream events,
    // built at call time.
    fun onShoppingEvent(
        event: ShoppingEvent,
        feedElement: FeedElement
    ) {
        with(ShoppingEventsMapper) { event.toTrackingEvent(feedElement, livestreamTrackingPayload) }
            .let { trackingEvent ->
                eventTracker.track(trackingEvent)
            }
    }

    // Resumes only if this livestream is the visible page and the story block check allows it.
    // Otherwise it stays as it was.
    fun onStart() {
        val resume = livestream.elementId == playerSharedViewModel.visibleElementId.value && shouldResumeIfStoryBlock()
        if (resume) {
            startLivestreamPlayer()
        }
    }

    fun onStopped() {
        stopLivestreamPlayer()
    }

    // This starts every collector and the websocket connection. The state collector keeps swipe
    // locking in step with the lifecycle state.
    fun onViewCreated() {
        logger.i("${livestream.elementId} - onViewCreated")

        observeStatusEvents()
        observeUpdateProductsEvents()
        observeStreamerEvents()
        observeDisabledProductEvents()
        observeHighlightedProductEvents()
        observeVisibilityChanges()
        observeLiveCaptionChanges()
        observeSharedViewModelActions()

        state.onEach { state -> updateSwipeState(state) }
            .launchIn(viewModelScope)

        // The check reads the livestream's original products, but the action sends the current
        // value of the products flow.
        if (livestream.products.isNotEmpty()) {
            sendUiAction(LiveUiAction.PrepareShopping(products.value))
        }
        connectWebSocket()
    }

    // Every state carries the poll or question interaction state, and each transition passes it
    // on.
    internal sealed interface State {
        val interactionState: InteractionState

        /**
         * The flags are positional. Loading sets only the first, Failed the second, NotEntered the
         * third, and Ended uses all defaults. For Entered with interaction NONE, chat focused and
         * not collapsed, the focused-chat flag is true and the flag right after it is false.
         */
        fun toLiveUiState(products: List<Product>): LiveUiState = when (this) {
            is Loading -> LiveUiState(true)
            is Failed -> LiveUiState(false, true)
            is Ended -> LiveUiState()
            is Live.NotEntered -> LiveUiState(false, false, true)
            is Live.Entered -> LiveUiState(
                false,
                false,
                false,
                true,
                true,
                true,
                true,
                true,
                interactionState == InteractionState.NONE && !isInCollapsedStoryBlock,
                interactionState == InteractionState.NONE && !isInCollapsedStoryBlock,
                chatState == Live.Entered.ChatState.FOCUSED &&
                    interactionState == InteractionState.NONE && !isInCollapsedStoryBlock,
                chatState != Live.Entered.ChatState.FOCUSED && !isInCollapsedStoryBlock,
                interactionState == InteractionState.NONE && !isInCollapsedStoryBlock,
                products.isNotEmpty(),
                true,
                true,
                isInCollapsedStoryBlock,
                true,
                isLiveCaptionOn
            )
        }

        /**
         * Defaults to no interaction, which is the initial value of the state flow.
         */
        data class Loading(override val interactionState: InteractionState = InteractionState.NONE) : State
        data class Ended(override val interactionState: InteractionState) : State
        data class Failed(override val interactionState: InteractionState) : State

        sealed interface Live : State {
            val isInCollapsedStoryBlock: Boolean

            /**
             * Only this state tracks caption and chat focus, and it is the only state that locks
             * swiping.
             */
            data class Entered(
                override val interactionState: InteractionState = InteractionState.NONE,
                val isLiveCaptionOn: Boolean,
                val chatState: ChatState = ChatState.NOT_FOCUSED,
                override val isInCollapsedStoryBlock: Boolean
            ) : Live {
                enum class ChatState {
                    NOT_FOCUSED,
                    FOCUSED
                }
            }

            /**
             * Defaults to collapsed when no story block flag is given.
             */
            data class NotEntered(
                override val interactionState: InteractionState = InteractionState.NONE,
                override val isInCollapsedStoryBlock: Boolean = true
            ) : Live {

                /**
                 * Keeps the interaction and collapsed flags, and chat focus starts at NOT_FOCUSED.
                 */
                fun copyAsEntered(isLiveCaptionOn: Boolean) = Entered(
                    interactionState = this.interactionState,
                    isLiveCaptionOn = isLiveCaptionOn,
                    isInCollapsedStoryBlock = this.isInCollapsedStoryBlock
                )
            }
        }
    }

    // At most one of poll or question is active, because each visibility handler overwrites the
    // single value.
    internal enum class InteractionState {
        NONE, POLL, QUESTION
    }


}
