/*
 * Holds the UI state of the pinned chat message in a StateFlow built from three repository
 * streams. The chat-enabled stream sets visibility, and the pin stream and the pin-reset stream
 * both replace the message. A newly pinned message starts collapsed, and unpinning keeps the
 * current visibility. toggleViewExpansion reads the current state and switches it between expanded
 * and collapsed. It also emits the chosen action on uiActionsFlow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PinMessageViewModel(
    chatMessagesRepository: ChatMessagesRepository
) : ViewModel() {

    /**
     * Each later state carries isVisible forward, so visibility and pin status change
     * independently of each other.
     */
    private val _uiStatesFlow = MutableStateFlow(UiState.unpinned())
    val uiStatesFlow: StateFlow<UiState> = _uiStatesFlow

    private val _uiActionsFlow = SingleEventFlow<UiAction>()
    val uiActionsFlow: SharedFlow<UiAction> = _uiActionsFlow

    init {
        viewModelScope.launch {
            // collectLatest drops unfinished handling of an older value when a newer one arrives;
            // only isVisible is copied, so the message and its expansion survive chat being
            // toggled.
            chatMessagesRepository.chatEnabledFlow.collectLatest { chatEnabled ->
                _uiStatesFlow.update { pinMessageUiState ->
                    pinMessageUiState.copy(
                        isVisible = chatEnabled,
                    )
                }
            }
        }

        // A Pinned value always yields a collapsed state, even if the previous one was expanded:
        // expanded message A followed by pin B gives collapsed B.
        chatMessagesRepository.pinMessageFlow
            .onEach { updatePinnedMessageUiState(it) }
            .launchIn(viewModelScope)

        // Resets take the same path as pin updates, so an Unpinned reset clears the message but
        // keeps visibility.
        observePinMessageReset(chatMessagesRepository.pinMessageReset)
    }

    private fun observePinMessageReset(pinMessageFlow: Flow<PinMessage>) {
        viewModelScope.launch {
            pinMessageFlow.collect { pinMessage ->
                updatePinnedMessageUiState(pinMessage)
            }
        }
    }

    /**
     * State change and action emission run in separate coroutines, so a suspended emit does not
     * hold back the state update.
     */
    private fun sendUiAction(uiAction: UiAction) {
        viewModelScope.launch {
            if (uiAction == UiAction.Collapse) {
                // The message is read from the current state; while unpinned the state is left
                // as it is.
                _uiStatesFlow.update { pinMessageUiState ->
                    val message = pinMessageUiState.message ?: return@update pinMessageUiState
                    UiState.collapsed(pinMessageUiState.isVisible, message)
                }
            } else if (uiAction == UiAction.Expand) {
                _uiStatesFlow.update { pinMessageUiState ->
                    val message = pinMessageUiState.message ?: return@update pinMessageUiState
                    UiState.expanded(pinMessageUiState.isVisible, message)
                }
            }
        }
        // The action is emitted even when the update above left the state unchanged because
        // nothing was pinned.
        viewModelScope.launch {
            _uiActionsFlow.emit(uiAction)
        }
    }

    private fun updatePinnedMessageUiState(pinMessage: PinMessage) {
        when (pinMessage) {
            PinMessage.Unpinned -> {
                _uiStatesFlow.update { pinMessageUiState ->
                    UiState.unpinned(pinMessageUiState.isVisible)
                }
            }
            is PinMessage.Pinned -> {
                _uiStatesFlow.update { pinMessageUIState ->
                    UiState.collapsed(
                        pinMessageUIState.isVisible,
                        pinMessage.message,
                    )
                }
            }
        }
    }

    /**
     * Reads the current value directly, which lets toggleViewExpansion decide without collecting
     * the flow.
     */
    val pinnedMessageUiState: UiState
        get() = _uiStatesFlow.value

    /**
     * For example, an expanded state produces Collapse, which yields a collapsed state with the
     * same message and visibility.
     */
    fun toggleViewExpansion() {
        val uiAction =
            if (pinnedMessageUiState.isExpanded) UiAction.Collapse else UiAction.Expand
        sendUiAction(uiAction)
    }

}
