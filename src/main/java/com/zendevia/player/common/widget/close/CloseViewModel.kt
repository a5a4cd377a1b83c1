/*
 * Decides what a single corner button shows and does: close, story-block full screen or close, or
 * picture-in-picture. The playing flag set through onPlayingStateChanged is combined with the
 * PiP-allowed flow, and on each emission the story-block and compact-view checks are read to pick
 * a State. That State is mapped to a CloseUiState for the view. A click reads the current State
 * and either enters PiP directly through pipCommander or emits a CloseUiAction on uiActionFlow for
 * the host to handle.
 */
package com.zendevia.player.common.widget.close

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.player.PipEnterError
import com.zendevia.error.player.PlayerError
import com.zendevia.logger.LogTarget
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CloseViewModel(
    storyBlockObservable: StoryBlockObservable,
    pipObservable: PipObservable,
    storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val pipCommander: PipCommander,
    private val logger: PlayerLogger,
    private val errorReporter: FwErrorReporter,
    image: WidgetImage
) : ViewModel() {

    /**
     * Each case maps to a CloseUiState with exactly one visibility flag set, always carrying the
     * same icon.
     */
    sealed interface State {
        fun toCloseUiState(image: WidgetImage): CloseUiState {
            return when (this) {
                is Close -> {
                    CloseUiState(
                        isCloseVisible = true,
                        icon = image
                    )
                }

                is StoryBlock -> {
                    // A compact block offers full screen, an expanded one offers close.
                    CloseUiState(
                        isStoryBlockCollapseVisible = !isExpanded,
                        isStoryBlockExpandVisible = isExpanded,
                        icon = image
                    )
                }

                is PiP -> {
                    CloseUiState(
                        isPipVisible = true,
                        icon = image
                    )
                }
            }
        }

        object Close : State

        data class StoryBlock(val isExpanded: Boolean) : State

        object PiP : State
    }

    private val _isPlayingFlow = MutableStateFlow(false)

    /**
     * The story-block and compact checks are plain calls, not flows, so they are re-read only when
     * the playing flag or PiP permission emits; a change to them alone does not recompute the
     * state.
     */
    private val state: StateFlow<State> = combine(
        _isPlayingFlow,
        pipObservable.isPipAllowedStateFlow
    ) { isPlaying, isPipAllowed ->
        val isStoryBlock = storyBlockObservable.isStoryBlock() &&
                !storyBlockCompactStateProvider.isInCompactStoryBlockView()

        val isPipReady = isPipAllowed && isPlaying

        // Branch order matters: compact view wins even when PiP is ready. A non-compact story
        // block gives PiP only when both playing and PiP-allowed are true, otherwise it gives an
        // expanded block. Outside a story block, playing with PiP allowed gives PiP, and anything
        // else gives Close.
        when {
            storyBlockCompactStateProvider.isInCompactStoryBlockView() ->
                State.StoryBlock(isExpanded = false)

            isStoryBlock && !isPipReady -> State.StoryBlock(isExpanded = true)

            (isStoryBlock && isPipReady) || isPipReady -> State.PiP

            else -> State.Close
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = State.Close
    )

    /**
     * The initial value equals the Close mapping, so the view shows a close button before the
     * first combined emission.
     */
    val uiState: StateFlow<CloseUiState> = state.map { state ->
        state.toCloseUiState(image)
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        CloseUiState(
            isCloseVisible = true,
            icon = image
        )
    )

    /**
     * With no replay or buffer, an action emitted while nothing collects is dropped, and with a
     * collector emit suspends until it is taken.
     */
    private val _uiAction: MutableSharedFlow<CloseUiAction> = MutableSharedFlow()

    val uiActionFlow: SharedFlow<CloseUiAction> = _uiAction

    private fun onPipClicked() {
        // PiP is offered only while playing, so no resume is asked for; failures are logged and
        // reported, not rethrown.
        pipCommander.enterPip(
            isAutoEnter = false,
            onError = { error: PipEnterError ->
                logger.e("Error entering PiP mode: $error", LogTarget.EXTERNAL)
                errorReporter.report(PlayerError.FailedToEnterPip)
            }
        )
    }

    private fun sendUiAction(action: CloseUiAction) {
        // Launching keeps onClicked non-suspending; pending emits are cancelled with
        // viewModelScope when the view model is cleared.
        viewModelScope.launch {
            _uiAction.emit(action)
        }
    }

    fun onClicked() {
        // Uses the state at click time, so a click racing a state change acts on whichever value
        // was last published.
        val action = when (val currentState = state.value) {
            State.Close -> CloseUiAction.OnCloseClicked
            State.PiP -> {
                // Handle PiP here instead of emitting an action
                onPipClicked()
                return
            }

            is State.StoryBlock -> {
                if (!currentState.isExpanded) {
                    CloseUiAction.OnFullscreenClicked
                } else {
                    CloseUiAction.OnCloseClicked
                }
            }
        }
        sendUiAction(action)
    }

    fun onPlayingStateChanged(isPlaying: Boolean) {
        // MutableStateFlow ignores an equal value, so repeating the same playing state does not
        // recompute the button.
        _isPlayingFlow.value = isPlaying
    }
}
