/*
 * Drives a livestream replay screen. UI lifecycle and user events enter through onEvent and become
 * Action values on actionFlow for the view to carry out, or tracking events sent to the event
 * tracker. Once the UI reports it is loaded, replay caches are loaded and the sold-out and
 * highlight event streams are collected, keeping a set of disabled products and the current
 * highlighted product. Playback position, visibility and shopping-panel state live in fields that
 * events update. Later events read them to decide whether to prepare, play or pause, and to build
 * tracking payloads.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.product.Product
import com.zendevia.datatracking.EventTracker
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.analytics.ReplayEventsMapper
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ResetReplayEventsToPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.ShoppingEventsMapper
import com.zendevia.shopping.view.ProductKeyMoment
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

internal class ReplayViewModel(
    private val livestreamId: String,
    private val loadReplayCachesUseCase: LoadReplayCachesUseCase,
    private val proceedReplayEventsPositionUseCase: ProceedReplayEventsPositionUseCase,
    private val resetReplayEventsToPositionUseCase: ResetReplayEventsToPositionUseCase,
    private val soldOutProductEventsRepository: SoldOutProductEventsRepository,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    private val logger: LivestreamLogger,
    private val eventTracker: EventTracker,
    private val replayEventsMapper: ReplayEventsMapper,
    private val livestreamEventPayloadBuilder: LivestreamEventPayloadBuilder,
    private val timeHelper: TimeHelper,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    feedElementRepository: BasicFeedElementRepository
) : ViewModel() {

    /**
     * Construction fails with IllegalArgumentException when the id is absent from the repository
     * or names a feed element that is not a Livestream, so a view model never exists without its
     * livestream.
     */
    private val livestream: Livestream = feedElementRepository.getFeedElementById(livestreamId) as? Livestream
        ?: throw IllegalArgumentException("Livestream with id $livestreamId not found")

    /**
     * Last replay position in milliseconds as set by the proceed and reset events; it starts at 0
     * and supplies the seek time of every tracking payload.
     */
    private var currentPosition = 0L
    /**
     * Last visibility from OnUiVisibilityChanged; handleUiLoaded reads it to decide whether to
     * prepare playback at once, while handleUiResumed uses its own parameter instead.
     */
    private var isVisible: Boolean = false
    /**
     * Set and cleared only by OnShoppingOpened and OnShoppingClosed; while true, neither resuming
     * nor becoming visible starts playback.
     */
    private var isShoppingOpen = false

    /**
     * Every Action goes through sendAction into this flow; only the read-only SharedFlow view is
     * exposed.
     */
    private val _actionFlow = SingleEventFlow<Action>()
    val actionFlow: SharedFlow<Action> = _actionFlow

    /**
     * Products currently sold out, matched by LivestreamProduct equality on removal; highlight
     * clicks are checked against their ids.
     */
    private val disableProduct = mutableSetOf<LivestreamProduct>()
    /**
     * Latest highlight from the highlight stream, or null; passed as the highlighted entity in
     * tracking payloads.
     */
    private var highlightProduct: LivestreamProduct? = null

    /**
     * Built fresh on each call, so it reflects currentPosition and highlightProduct at the moment
     * of tracking; isActive is always false here.
     */
    private fun getReplayTrackingPayload() = livestreamEventPayloadBuilder.build(
        livestream = livestream,
        currentSeekTime = timeHelper.millisToSecondsAndMicrosecondsPrecision(currentPosition),
        isActive = false,
        highlightedEntity = highlightProduct
    )

    private fun handleDisableProduct(event: SoldOutProductEvent.SingleProduct.Disabled) {
        disableProduct.add(event.product)
        sendAction(Action.ToggleProductSoldOut(event.product.id, true))
    }

    private fun handleEnableProduct(event: SoldOutProductEvent.SingleProduct.Enabled) {
        // Removal relies on equality with the stored instance, but the view is told to clear the
        // sold-out mark either way.
        disableProduct.remove(event.product)
        sendAction(Action.ToggleProductSoldOut(event.product.id, false))
    }

    private fun handleHighlightedProductClicked(product: Product) {
        // Opens the product only when no disabled product has an id equal to its internalId; with
        // disabled ids {"a","b"}, a click on a product whose internalId is "b" is ignored without
        // any action.
        if (disableProduct.none { it.id == product.internalId }) {
            sendAction(Action.OpenProduct(product))
        }
    }

    private fun handleProceedReplayEventPosition(newPosition: Long) {
        // The position is stored before the use case runs, so tracking payloads see the new time
        // at once while the use case runs asynchronously in viewModelScope.
        currentPosition = newPosition
        viewModelScope.launch {
            proceedReplayEventsPositionUseCase.invoke(newPosition)
        }
    }

    private fun handleResetDisabledProducts(resetEvent: SoldOutProductEvent.Reset) {
        // Every previously disabled product is first un-marked and the set cleared, then the reset
        // list is applied; disabled {A,B} and a reset with {B,C} emits A off, B off, B on, C on,
        // leaving {B,C}.
        disableProduct.forEach { sendAction(Action.ToggleProductSoldOut(it.id, false)) }
        disableProduct.clear()

        resetEvent.disabledProducts.forEach {
            disableProduct.add(it)
            sendAction(Action.ToggleProductSoldOut(it.id, true))
        }
    }

    /**
     * Same position bookkeeping as the proceed path, but the position goes to the reset use case
     * rather than the proceed one.
     */
    private fun handleResetToReplayEventPosition(newPosition: Long) {
        currentPosition = newPosition
        viewModelScope.launch {
            resetReplayEventsToPositionUseCase.invoke(newPosition)
        }
    }

    private fun handleShoppingEvent(
        shoppingEvent: ShoppingEvent,
        feedElement: FeedElement
    ) {
        // ShoppingEventsMapper is used as a receiver scope so its toTrackingEvent extension
        // applies to the shopping event.
        val trackableEvent = with(ShoppingEventsMapper) {
            shoppingEvent.toTrackingEvent(
                feedElement = feedElement,
                feedElementPayload = getReplayTrackingPayload()
            )
        }

        eventTracker.track(trackableEvent)
    }

    private fun handleUiLoaded() {
        // The cache load finishes before either observer starts; a Failed result is only logged,
        // and the observers still start on whatever the repositories then hold.
        viewModelScope.launch {
            val result = loadReplayCachesUseCase.invoke()
            if (result is LoadReplayCachesUseCase.Result.Failed) {
                logger.w(message = "Error initializing replay repositories", cause = result.throwable)
            }

            observeDisabledProductEvents()
            observeHighlightedProductEvents()
        }

        // Playback is prepared here only if visibility was already reported; otherwise
        // handleUiVisibilityChanged prepares it when the UI becomes visible.
        if (isVisible) {
            sendAction(
                Action.Prepare(
                    playable = livestream.toPlayable(),
                    playWhenReady = true,
                    skipsTo = livestream.replay?.skipsTo
                )
            )
        }

        // Shopping is prepared only for livestreams with products; with an empty product list no
        // shopping action is sent.
        if (livestream.products.isNotEmpty()) {
            // Each key moment gets a callback that closes the shopping panel and then asks to play
            // from the moment's start offset, converted to Int.
            val keyMoments = livestream.keyMoments.map { keyMoments ->
                ProductKeyMoment(keyMoments.product) {
                    sendAction(Action.CloseShopping)
                    sendAction(Action.PlayWithSkipsTo(keyMoments.startOffset.toInt()))
                }
            }

            sendAction(
                Action.PrepareShopping(
                    products = livestream.products,
                    productKeyMoments = keyMoments
                )
            )
        }
    }

    private fun handleUiPaused() {
        sendAction(Action.Pause)
    }

    private fun handleUiResumed(
        isVisible: Boolean,
        wasPlayingBeforeOnPause: Boolean
    ) {
        // Play is sent only when all four hold: visible, shopping closed, not the fullscreen
        // compact story block case, and playing before the pause; visible with shopping open stays
        // paused.
        val shouldResume = isVisible && !isShoppingOpen && shouldResumeIfStoryBlock() && wasPlayingBeforeOnPause
        if (shouldResume) {
            sendAction(Action.Play)
        }
    }

    private fun handleUiStopped() {
        sendAction(Action.Pause)
    }

    private fun handleUiVisibilityChanged(isVisible: Boolean) {
        this.isVisible = isVisible

        // Hydration is requested on every transition to visible when there are products, even if
        // playback preparation is then skipped below.
        if (isVisible && livestream.products.isNotEmpty()) {
            sendAction(Action.RequestHydration)
        }

        if (isVisible) {
            // Becoming visible while shopping is open, or in the fullscreen compact story block
            // case, leaves playback unprepared.
            val shouldReturn = isShoppingOpen || !shouldResumeIfStoryBlock()
            if (shouldReturn) return

            sendAction(
                Action.Prepare(
                    playable = livestream.toPlayable(),
                    playWhenReady = true,
                    skipsTo = livestream.replay?.skipsTo
                )
            )
        } else {
            // Hiding pauses and then resets the player, so the next visible transition prepares it
            // again from the livestream's skip point.
            sendAction(Action.Pause)
            sendAction(Action.Reset)
        }
    }

    private fun observeDisabledProductEvents() {
        // Null values are dropped; each event kind updates the disabled set and emits matching
        // sold-out toggles, collected for the lifetime of viewModelScope.
        soldOutProductEventsRepository.soldOutProductEventFlow.filterNotNull().onEach {
            when (it) {
                is SoldOutProductEvent.SingleProduct.Disabled -> handleDisableProduct(it)
                is SoldOutProductEvent.SingleProduct.Enabled -> handleEnableProduct(it)
                is SoldOutProductEvent.Reset -> handleResetDisabledProducts(it)
            }
        }.launchIn(viewModelScope)
    }

    private fun observeHighlightedProductEvents() {
        viewModelScope.launch {
            logger.i("${livestream.elementId} - Subscribing to highlight product events")
            highlightProductEventsRepository.highlightProductEventsFlow.collect {
                // Any unhighlight or reset clears the highlight; a multiple-product highlight
                // keeps only the first product of its list.
                highlightProduct = when (it) {
                    is HighlightProductEvent.SingleProduct.Highlighted -> it.product
                    is HighlightProductEvent.SingleProduct.UnHighlighted -> null
                    is HighlightProductEvent.MultipleProduct.Highlighted -> it.products.first()
                    is HighlightProductEvent.MultipleProduct.UnHighlighted -> null
                    is HighlightProductEvent.Reset -> null
                }
            }
        }
    }

    private fun sendAction(action: Action) {
        // Each action is emitted from its own coroutine after yield, so the caller returns before
        // the emission runs.
        viewModelScope.launch {
            yield()
            _actionFlow.emit(action)
        }
    }

    /**
     * Returns false only when the story block is both fullscreen and in compact view; every other
     * combination allows resuming.
     */
    private fun shouldResumeIfStoryBlock() =
        !(storyBlockObservable.isInFullscreen() && storyBlockCompactStateProvider.isInCompactStoryBlockView())

    /**
     * Single entry point for the view; the shopping opened and closed events only update state and
     * send no action.
     */
    fun onEvent(uiEvent: UiEvent) {
        when (uiEvent) {
            UiEvent.OnUiLoaded -> handleUiLoaded()
            UiEvent.OnUiPaused -> handleUiPaused()
            UiEvent.OnUiStopped -> handleUiStopped()
            is UiEvent.OnUiResumed -> handleUiResumed(
                uiEvent.isVisible,
                uiEvent.wasPlayingBeforeOnPause
            )
            is UiEvent.OnUiVisibilityChanged -> handleUiVisibilityChanged(uiEvent.isVisible)
            is UiEvent.OnProceedReplayEventPosition -> handleProceedReplayEventPosition(uiEvent.newPosition)
            is UiEvent.OnHighlightProductClicked -> handleHighlightedProductClicked(uiEvent.product)
            UiEvent.OnShoppingBagClicked -> sendAction(Action.OpenShopping)
            is UiEvent.OnResetToReplayEventPosition -> handleResetToReplayEventPosition(uiEvent.newPosition)
            UiEvent.OnShoppingOpened -> isShoppingOpen = true
            UiEvent.OnShoppingClosed -> isShoppingOpen = false
            is UiEvent.OnShoppingEvent -> handleShoppingEvent(
                uiEvent.shoppingEvent,
                uiEvent.feedElement
            )
        }
    }

    /**
     * Replay player events are tracked with the same kind of payload as shopping events, built at
     * call time.
     */
    fun onReplayEvent(replayEvent: ReplayEvent) {
        eventTracker.track(
            replayEventsMapper.toTrackingEvent(
                event = replayEvent,
                livestreamPayload = getReplayTrackingPayload()
            )
        )
    }

    /**
     * Events the view sends into onEvent.
     */
    sealed interface UiEvent {
        object OnUiLoaded : UiEvent
        data class OnUiVisibilityChanged(val isVisible: Boolean) : UiEvent
        /**
         * wasPlayingBeforeOnPause defaults to true, so callers that omit it let resuming depend
         * only on visibility, shopping and story block state.
         */
        data class OnUiResumed(val isVisible: Boolean, val wasPlayingBeforeOnPause: Boolean = true) : UiEvent
        object OnUiPaused : UiEvent
        object OnUiStopped : UiEvent
        data class OnProceedReplayEventPosition(val newPosition: Long) : UiEvent
        data class OnHighlightProductClicked(val product: Product) : UiEvent
        object OnShoppingBagClicked : UiEvent
        data class OnResetToReplayEventPosition(val newPosition: Long) : UiEvent
        object OnShoppingOpened : UiEvent
        object OnShoppingClosed : UiEvent
        class OnShoppingEvent(val shoppingEvent: ShoppingEvent, val feedElement: FeedElement) : UiEvent
    }

    /**
     * Commands the view receives on actionFlow.
     */
    sealed interface Action {
        /**
         * skipsTo comes from the livestream's replay and is null when the livestream has no
         * replay.
         */
        data class Prepare(
            val playable: Playable,
            val playWhenReady: Boolean,
            val skipsTo: Int?
        ) : Action
        object Reset : Action
        object Pause : Action
        object Play : Action
        data class PlayWithSkipsTo(val skipsTo: Int) : Action
        data class PrepareShopping(val products: List<Product>, val productKeyMoments: List<ProductKeyMoment>) : Action
        object OpenShopping : Action
        object CloseShopping : Action
        object RequestHydration : Action
        /**
         * Carries the id as held by LivestreamProduct, the same id highlight clicks compare
         * against.
         */
        data class ToggleProductSoldOut(val productInternalId: String, val isSoldOut: Boolean) : Action
        data class OpenProduct(val product: Product) : Action
    }
}
