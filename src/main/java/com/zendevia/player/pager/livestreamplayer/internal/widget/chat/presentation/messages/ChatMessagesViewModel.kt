/*
 * Holds the message list and panel state for one livestream chat. Repository flows feed the
 * message list and a UI state flow, which the view observes and changes through the public
 * callbacks. New messages are appended one at a time with a pause after each, while a reset
 * replaces the whole list. Both paths raise the missed-message counter, which the view clears by
 * marking messages read. Expand and collapse swap the state preset but keep visibility and the
 * counter.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView.MessageItem
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ChatMessagesViewModel(
    private val livestreamId: String,
    private val usernameRepository: UsernameRepository,
    chatMessagesRepository: ChatMessagesRepository,
    private val isReplay: Boolean,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
) : ViewModel() {

    private val _messagesFlow =
        MutableStateFlow<List<MessageItem>>(emptyList())

    internal val messagesFlow: MutableStateFlow<List<MessageItem>>
        get() = _messagesFlow

    private val _actionsFlow = SingleEventFlow<UiAction>()
    internal val actionsFlow: Flow<UiAction>
        get() = _actionsFlow

    /**
     * Replay sessions start from the replay preset and live ones from the collapsed preset; every
     * later change either copies this state or rebuilds it from a preset.
     */
    private val _chatMessagesUiStateFlow =
        MutableStateFlow(
            if (isReplay) {
                ChatMessageViewUiState.replay()
            } else {
                ChatMessageViewUiState.collapsed()
            },
        )

    val chatMessageUiStateFlow: StateFlow<ChatMessageViewUiState> = _chatMessagesUiStateFlow

    init {
        // Chat visibility follows the repository's enabled flag; only isVisible changes and all
        // other fields are kept.
        chatMessagesRepository
            .chatEnabledFlow
            .onEach {
                _chatMessagesUiStateFlow.update { state -> state.copy(isVisible = it) }
            }
            .launchIn(viewModelScope)

        // Incoming messages wait in a buffer of 100. With the 100 ms pause below, the collector
        // handles at most about ten messages a second, so once more than 100 are waiting the
        // oldest are dropped and never shown.
        chatMessagesRepository
            .chatMessagesFlow
            .filterNotNull()
            .buffer(capacity = NEW_MESSAGE_BUFFER_CAPACITY, onBufferOverflow = BufferOverflow.DROP_OLDEST)
            .onEach { newMessage ->
                val updatedMessages = _messagesFlow.value.toMutableList()
                // A copy is extended and assigned, so the StateFlow receives an unequal list and
                // emits it.
                updatedMessages.add(newMessage.mapToMessageItem())
                _messagesFlow.value = updatedMessages

                // Every appended message adds one to the missed counter, whatever the scroll
                // position; only onMarkAsReadMissingMessages sets the counter back to zero.
                updateMissedMessagesViewUiState(ONE_NEW_MESSAGE)
                // Only messages whose username matches the local username are reported as sent.
                if (newMessage.username == usernameRepository.usernameStateFlow.value) {
                    reportMessageSentToHostApp(newMessage)
                }
                // Added a small delay to make sure our views will not be overwhelmed by the messages.
                delay(NEW_MESSAGE_BACKPRESSURE_DELAY)
            }
            .launchIn(viewModelScope)

        // A reset is collected in its own coroutine, separate from the append collector above.
        chatMessagesRepository
            .chatMessagesReset
            .observeMessagesReset()
    }

    private fun Flow<List<ChatMessage>?>.observeMessagesReset() {
        viewModelScope.launch {
            this@observeMessagesReset.filterNotNull().collect {
                // Only the last 1000 messages are kept: a reset of 1500 messages shows messages
                // 501 to 1500 and adds 1000 to the counter.
                val messages = it.takeLast(RESET_MESSAGE_BUFFER_CAPACITY).map { message -> message.mapToMessageItem() }
                _messagesFlow.value = messages
                // An empty reset clears the list but leaves the counter and its visibility
                // unchanged.
                if (messages.isNotEmpty()) {
                    updateMissedMessagesViewUiState(messages.size)
                }
            }
        }
    }

    private fun isAutoScrollAlwaysOn(): Boolean {
        return _chatMessagesUiStateFlow.value.isAutoScrollAlwaysOn
    }

    fun isAutoScrollable(): Boolean {
        return _chatMessagesUiStateFlow.value.isAutoScrollable
    }

    /**
     * Only a collapsed state becomes the expanded preset, carrying over visibility and the
     * missed-message state.
     */
    fun onExpand() {
        _chatMessagesUiStateFlow.update { chatScreenState ->
            if (!chatScreenState.isExpanded) {
                ChatMessageViewUiState.expanded(
                    chatScreenState.isVisible,
                    chatScreenState.missedMessagesViewUiState,
                )
            } else {
                // This return leaves onExpand from inside the inline update lambda, so an already
                // expanded state is not written again.
                return
            }
        }
    }

    fun onCollapse() {
        _chatMessagesUiStateFlow.update { chatScreenState ->
            if (chatScreenState.isExpanded) {
                ChatMessageViewUiState.collapsed(
                    chatScreenState.isVisible,
                    chatScreenState.missedMessagesViewUiState,
                )
            } else {
                // Same early exit as in onExpand, here when the panel is already collapsed.
                return
            }
        }
    }

    /**
     * Hides and zeroes the missed-message counter and turns auto-scroll back on.
     */
    fun onMarkAsReadMissingMessages() {
        _chatMessagesUiStateFlow.value =
            _chatMessagesUiStateFlow.value.copy(
                missedMessagesViewUiState = MissedMessageViewUiState.empty(),
                isAutoScrollable = true,
            )
    }

    /**
     * Scrolling up stops auto-scroll unless the current state has it always on.
     */
    fun onScrollUp() {
        _chatMessagesUiStateFlow.value =
            _chatMessagesUiStateFlow.value.copy(
                isAutoScrollable = isAutoScrollAlwaysOn(),
            )
    }

    fun sendUiAction(action: UiAction) {
        // Emits without suspending, so it can be called directly from a view callback.
        _actionsFlow.tryEmit(action)
    }

    /**
     * Moderators and hosts get a badge drawable; any other user type maps to null.
     */
    private fun getUserIcon(chatUserType: ChatUserType): Int? {
        return when (chatUserType) {
            ChatUserType.MODERATOR -> R.drawable.fw_livestream_player__ic_chat_moderator
            ChatUserType.HOST -> R.drawable.fw_livestream_player__ic_chat_host
            else -> null
        }
    }

    private fun enableMissingMessages(): Boolean {
        return !isReplay
    }

    /**
     * New counts are added to the current one, so 3 unread plus a reset of 5 gives 8. The counter
     * view is shown only in live sessions, never in replay.
     */
    private fun updateMissedMessagesViewUiState(newMessages: Int) {
        _chatMessagesUiStateFlow.value =
            _chatMessagesUiStateFlow.value.copy(
                missedMessagesViewUiState = MissedMessageViewUiState(
                    isVisible = enableMissingMessages(),
                    numberOfMissedMessages = _chatMessagesUiStateFlow.value.missedMessagesViewUiState.numberOfMissedMessages + newMessages,
                ),
            )
    }

    private fun ChatMessage.mapToMessageItem(): MessageItem {
        return MessageItem(
            id = id,
            username = username,
            message = messageText,
            iconRes = getUserIcon(userType),
        )
    }

    /**
     * The username is read from the repository at report time, and null is sent as an empty
     * string.
     */
    private fun reportMessageSentToHostApp(message: ChatMessage) {
        val username = usernameRepository.usernameStateFlow.value
        hostAppAnalyticsReporter.report(
            LivestreamAnalyticEvent.UserSentChatMessage(
                livestreamId = livestreamId,
                username = username.orEmpty(),
                messageId = message.id,
                messageText = message.messageText,
            ),
        )
    }

    companion object {
        /**
         * A reset keeps at most 1000 messages, the new-message buffer holds 100, and each appended
         * message is followed by a 100 ms pause.
         */
        const val RESET_MESSAGE_BUFFER_CAPACITY = 1000
        const val NEW_MESSAGE_BUFFER_CAPACITY = 100
        const val NEW_MESSAGE_BACKPRESSURE_DELAY = 100L

        private const val ONE_NEW_MESSAGE = 1
    }
}
