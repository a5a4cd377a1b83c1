/*
 * Sends an emoji, or any text, through ChatMessagesRepository and turns the outcome into one-off
 * UI actions. An empty-message failure emits ShowEmptyMessageError on actionFlow for the view to
 * toast, a connection error is only logged, and success does nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class EmojiViewModel(
    private val chatMessagesRepository: ChatMessagesRepository,
    private val logger: LivestreamLogger
) : ViewModel() {

    sealed interface Action {
        object ShowEmptyMessageError : Action
    }

    /**
     * Private mutable source; callers see it only as a read-only SharedFlow through actionFlow.
     */
    private val _actionFlow = SingleEventFlow<Action>()

    val actionFlow: SharedFlow<Action>
        get() = _actionFlow

    fun onSendClicked(message: String) {
        // Runs in viewModelScope, so a pending send is cancelled once the ViewModel is cleared.
        viewModelScope.launch {
            when (val sendResult = chatMessagesRepository.sendChatMessage(message)) {
                is SendChatMessageResult.Failed -> {
                    // Failed subtypes other than these two fall through with no action.
                    if (sendResult is SendChatMessageResult.Failed.EmptyChatMessageError) {
                        _actionFlow.tryEmit(Action.ShowEmptyMessageError)
                    } else if (sendResult is SendChatMessageResult.Failed.ConnectionError) {
                        logger.e("Error sending emoji message")
                    }
                }

                SendChatMessageResult.Success -> {
                    // Do nothing
                }
            }
        }
    }

    fun destroy() {
    }
}
