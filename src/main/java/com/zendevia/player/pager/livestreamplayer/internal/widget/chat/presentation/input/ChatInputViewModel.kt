/*
 * Holds the chat input's state and turns send clicks into repository calls. Two coroutines started
 * at construction copy the username and the chat-enabled flag into one StateFlow. onSendClicked
 * sends the text and maps each result: an empty message becomes an Action, a connection error is
 * only logged, and success does nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ChatInputViewModel(
    private val usernameRepository: UsernameRepository,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger,
) : ViewModel() {

    private val _actionFlow: MutableSharedFlow<Action> = SingleEventFlow()
    val actionFlow: SharedFlow<Action> = _actionFlow

    /**
     * The view sees a default ChatInputUiState until the repositories emit.
     */
    private val _uiState = MutableStateFlow(
        ChatInputUiState(),
    )
    val uiState: StateFlow<ChatInputUiState> = _uiState

    init {
        viewModelScope.launch {
            usernameRepository.usernameStateFlow.collectLatest { username ->
                _uiState.update {
                    it.copy(
                        username = username,
                    )
                }
            }
        }
        viewModelScope.launch {
            chatMessagesRepository.chatEnabledFlow.collectLatest { isChatEnabled ->
                _uiState.update {
                    it.copy(
                        isVisible = isChatEnabled,
                    )
                }
            }
        }
    }

    fun onSendClicked(message: String) {
        // Each click launches its own coroutine, which viewModelScope cancels when the ViewModel
        // is cleared.
        viewModelScope.launch {
            when (chatMessagesRepository.sendChatMessage(message)) {
                SendChatMessageResult.Success -> {
                    //no-op
                }

                is SendChatMessageResult.Failed.EmptyChatMessageError -> {
                    // Empty input reaches the view as an emitted action, not as a state change.
                    _actionFlow.tryEmit(Action.ShowEmptyMessageError)
                }

                SendChatMessageResult.Failed.ConnectionError -> {
                    // On connection errors the state stays as it was and no action is emitted.
                    logger.e("Error sending chat message")
                }
            }
        }
    }

    sealed interface Action {
        object ShowEmptyMessageError : Action
    }
}
