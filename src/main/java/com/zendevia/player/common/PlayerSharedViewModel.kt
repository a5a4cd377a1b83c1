/*
 * Turns video pager UI events into Action values on a shared flow, and watches the player-playing,
 * picture-in-picture and story block fullscreen flows to send status and livestream-restart
 * actions. Every Action goes through sendAction, which emits on actionFlow inside uiScope. The
 * previous pip and fullscreen values, and the feed size, are kept in fields so that transitions
 * and the repeat mode can be worked out. init must run before the watched flows produce any
 * actions, and destroy cancels uiScope, which stops those collectors and any emissions still
 * pending.
 */
package com.zendevia.player.common

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.ads.AdsError
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Links the UI events to this view model, which sends [Action]s back to the UI
 * so the video pager can update its state during user interaction.
 */
@Suppress("TooManyFunctions")
class PlayerSharedViewModel(
    private val feedResource: FeedResource,
    private val errorReporter: FwErrorReporter,
    private val eventTracker: EventTracker,
    private val playerOrchestrator: PlayerOrchestrator,
    private val basicFeedElementRepository: BasicFeedElementRepository,
    private val autoPlayOnComplete: Boolean,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val storyBlockObservable: StoryBlockObservable,
    private val embedInstanceId: String,
    private val pipObservable: PipObservable
) {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Dispatchers.Main runs every collector and emission on the main thread.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Has no replay and no buffer, so emit suspends until current collectors take each action, and
     * a collector that subscribes late misses earlier actions.
     */
    private val _actionFlow = MutableSharedFlow<Action>()
    val actionFlow: SharedFlow<Action>
        get() = _actionFlow

    /**
     * FeedElementState is a data class, so assigning a state equal to the current one does not
     * re-emit.
     */
    private val _lastFeedItemFlow = MutableStateFlow(FeedElementState())
    val lastFeedItemFlow: Flow<FeedElementState>
        get() = _lastFeedItemFlow

    /**
     * Holds whatever id setVisibleElement last set; setting the same id again does not re-emit.
     */
    private val _visibleElementId = MutableStateFlow("")
    val visibleElementId: StateFlow<String>
        get() = _visibleElementId

    /**
     * Read only by getRepeatMode and stays 0 until setFeedElementsSize is called, so the
     * single-video story block case cannot match before then.
     */
    private var feedElementsSize: Int = 0

    /**
     * Holds the previous fullscreen value so an exit from fullscreen can be told apart from simply
     * not being fullscreen.
     */
    private var wasStoryBlockInFullscreen = false

    /**
     * Holds the previous pip value so a return from pip can be detected; it starts false, so the
     * value a StateFlow sends first never counts as leaving pip.
     */
    private var lastPipState = false

    private fun isStoryBlockCompactView() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /**
     * Each action gets its own coroutine, so callers never suspend and return before collectors
     * receive the action; after destroy the launch does nothing and the action is dropped.
     */
    private fun sendAction(newAction: Action) {
        uiScope.launch {
            _actionFlow.emit(newAction)
        }
    }

    /**
     * Does nothing if there is no current player or it has no playable. When onEvent runs on the
     * main thread, this runs before the queued GotoNext or GotoPrevious reaches collectors, so the
     * playable is still the one being left.
     */
    private fun trackCompletedEvent() {
        val player = playerOrchestrator.getCurrentPlayer()
        val playable = player?.currentPlayable
        playable?.let { eventTracker.track(TrackingEvent.VisitorEvent.OnVideoCompleted(it)) }
    }

    fun destroy() {
        uiScope.cancel()
    }

    /**
     * Any one of the three conditions gives ONE. For example, a SingleContent feed repeats, and so
     * does a story block with feedElementsSize 1. A 3-element story block with autoPlayOnComplete
     * true gives NONE.
     */
    fun getRepeatMode(): RepeatMode {
        val isSingleElement = feedResource is FeedResource.SingleContent
        val shouldRestartOnComplete = !autoPlayOnComplete
        val isShowingSingleVideoStoryBlock = feedElementsSize == 1 && storyBlockObservable.isStoryBlock()
        return if (isSingleElement || shouldRestartOnComplete || isShowingSingleVideoStoryBlock) RepeatMode.ONE else RepeatMode.NONE
    }

    /**
     * Each call adds a new set of collectors to uiScope, so calling init twice would send every
     * action twice.
     */
    fun init() {
        playerOrchestrator.isCurrentPlayerPlayingFlow
            .onEach {
                // contentId is read from the orchestrator when the value arrives, not carried in
                // the flow.
                sendAction(
                    Action.UpdatePlayerStatus(
                        isPlaying = it,
                        contentId = playerOrchestrator.currentPlayerContentId
                    )
                )
            }
            .launchIn(uiScope)

        pipObservable.isInPipModeStateFlow
            .onEach { isInPipMode ->
                if (isInPipMode) {
                    // Entering pip saves the player position right away.
                    playerOrchestrator.syncPlayerPosition()
                }
                // Example: lastPipState true, an incoming false and a compact view together count
                // as a return from pip; the embedInstanceId check below limits the restart to the
                // embed that owns the pip session.
                val wasInPipModeAndInEmbedView = isStoryBlockCompactView() && !isInPipMode && lastPipState
                // Leaving pip mode back into this embed's compact story block restarts the stream muted.
                if (wasInPipModeAndInEmbedView && pipObservable.embedInstanceId == embedInstanceId) {
                    sendAction(Action.RestartLivestream(restartMuted = true))
                }
                // Updated after the check so the next value is compared with this one.
                lastPipState = isInPipMode
            }
            .launchIn(uiScope)

        storyBlockObservable.isStoryBlockFullScreenStateFlow()
            .onEach { isStoryBlockInFullscreen ->
                val exitingFullscreen = !isStoryBlockInFullscreen && wasStoryBlockInFullscreen
                // We stopped showing fullscreen Story Block and returned to the compact view.
                if (isStoryBlockCompactView() && exitingFullscreen) {
                    sendAction(Action.RestartLivestream(restartMuted = true))
                }
                // Starts false, so the first value a StateFlow sends never counts as leaving
                // fullscreen.
                wasStoryBlockInFullscreen = isStoryBlockInFullscreen
            }
            .launchIn(uiScope)
    }

    /**
     * UiEvent is not sealed, so this when is not exhaustive and any event type not listed is
     * ignored silently.
     */
    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnCloseClicked -> {
                // Update and save current progress
                playerOrchestrator.syncPlayerPosition()
                sendAction(Action.Close)
            }

            is UiEvent.OnBackButtonPressed -> {
                // Back press only saves the position and sends no action.
                playerOrchestrator.syncPlayerPosition()
            }

            is UiEvent.OnMoreClicked -> {
                sendAction(Action.OpenMore(event.feedElement))
            }

            is UiEvent.OnNextClicked -> {
                sendAction(Action.GotoNext)
                // Tracked after queueing the action; see trackCompletedEvent for why the playable
                // is still the previous one.
                trackCompletedEvent()
            }

            is UiEvent.OnPrevClicked -> {
                sendAction(Action.GotoPrevious)
                trackCompletedEvent()
            }

            is UiEvent.OnShoppingClosed -> sendAction(Action.ShoppingClose)
            is UiEvent.OnShoppingOpened -> sendAction(Action.ShoppingOpen)
            is UiEvent.OnSwipeLockRequired -> sendAction(Action.LockSwipe)
            is UiEvent.OnSwipeUnLockRequired -> sendAction(Action.UnlockSwipe)
            is UiEvent.OnVideoEnded -> sendAction(Action.VideoEnded)
            is UiEvent.VideoPagerLoaded -> sendAction(Action.NewVideoStartedPlaying)
            is UiEvent.VideoPagerLoadingFailed -> sendAction(Action.VideoFeedLoadingFailed)
            is UiEvent.OnVideoFailedToLoad -> {
                sendAction(Action.VideoFailedToLoad(feedElementId = event.feedElementId))
                // The same id goes both to the UI action and to the error report.
                errorReporter.report(AdsError.VideoLoadFailed(event.feedElementId))
            }

            is UiEvent.OnFullScreenClicked -> {
                sendAction(Action.NotifyFullScreenClicked)
            }

            is UiEvent.OnPlayerClosed -> {
                // Only tracks completion; no action is sent.
                trackCompletedEvent()
            }

            is UiEvent.OnResumePlayer -> {
                sendAction(Action.ResumePlayer)
            }

            is UiEvent.OnPausePlayer -> {
                sendAction(Action.PausePlayer)
            }

            is UiEvent.OnStoryBlockAttached -> sendAction(Action.NotifyStoryBlockAttached)
            is UiEvent.OnStoryBlockDetached -> sendAction(Action.NotifyStoryBlockDetached)
            is UiEvent.OnRestartLivestream -> sendAction(Action.RestartLivestream())
            is UiEvent.OnEnterLivestreamInCompactStoryBlock -> sendAction(Action.OpenFullscreenStoryBlock)
        }
    }

    /**
     * A first or last element that is missing gives an empty id through orEmpty, and unchanged ids
     * do not re-emit because the state is compared by value.
     */
    fun onUpdateFeedElementState() {
        val firstFeedElementId = basicFeedElementRepository.getFirstFeedElement()?.elementId.orEmpty()
        val lastFeedElementId = basicFeedElementRepository.getLastFeedElement()?.elementId.orEmpty()
        _lastFeedItemFlow.value = FeedElementState(firstFeedElementId, lastFeedElementId)
    }

    /**
     * Affects only later getRepeatMode calls; nothing is recomputed or sent.
     */
    fun setFeedElementsSize(feedElementsSize: Int) {
        this.feedElementsSize = feedElementsSize
    }

    fun setVisibleElement(elementId: String) {
        _visibleElementId.value = elementId
    }

    /**
     * Value equality lets the StateFlow skip states whose ids have not changed.
     */
    data class FeedElementState(
        val firstFeedElementId: String = "",
        val lastFeedElementId: String = ""
    )

    /**
     * Events the UI sends to onEvent; object events carry no data, and class events carry the
     * element or id they refer to.
     */
    interface UiEvent {
        class OnCloseClicked(
            val feedElement: FeedElement
        ) : UiEvent

        class OnPlayerClosed(
            val feedElement: FeedElement
        ) : UiEvent

        object OnBackButtonPressed : UiEvent

        object OnResumePlayer : UiEvent

        object OnPausePlayer : UiEvent

        class OnMoreClicked(
            val feedElement: FeedElement
        ) : UiEvent

        class OnNextClicked(
            val feedElement: FeedElement,
        ) : UiEvent

        class OnPrevClicked(
            val feedElement: FeedElement,
        ) : UiEvent

        object OnShoppingClosed : UiEvent

        object OnShoppingOpened : UiEvent

        object OnSwipeLockRequired : UiEvent

        object OnSwipeUnLockRequired : UiEvent

        object OnVideoEnded : UiEvent

        object VideoPagerLoaded : UiEvent
        object VideoPagerLoadingFailed : UiEvent

        data class OnVideoFailedToLoad(
            val feedElementId: String
        ) : UiEvent

        object OnFullScreenClicked : UiEvent

        object OnStoryBlockDetached : UiEvent

        object OnStoryBlockAttached : UiEvent

        object OnRestartLivestream : UiEvent

        object OnEnterLivestreamInCompactStoryBlock : UiEvent
    }

    /**
     * Instructions sent to the UI through actionFlow; object actions are single shared instances,
     * so collectors can match them by identity.
     */
    interface Action {
        object Close : Action

        object GotoNext : Action

        class OpenMore(
            val feedElement: FeedElement
        ) : Action

        object GotoPrevious : Action

        object LockSwipe : Action

        object ShoppingClose : Action

        object ShoppingOpen : Action

        object UnlockSwipe : Action

        object VideoEnded : Action

        object NewVideoStartedPlaying : Action

        object VideoFeedLoadingFailed : Action

        data class VideoFailedToLoad(
            val feedElementId: String
        ) : Action

        object NotifyFullScreenClicked : Action

        data class NotifyStoryBlockFullscreenChanged(val isFullscreen: Boolean) : Action

        data class UpdatePlayerStatus(val isPlaying: Boolean, val contentId: String) : Action

        object NotifyStoryBlockAttached : Action

        object NotifyStoryBlockDetached : Action

        object ResumePlayer : Action

        object PausePlayer : Action

        /**
         * OnRestartLivestream uses the default unmuted restart, while returning from pip or from
         * fullscreen into the compact view sends restartMuted true.
         */
        data class RestartLivestream(val restartMuted: Boolean = false) : Action

        object OpenFullscreenStoryBlock : Action
    }

}
