/*
 * Holds the display flags for the chat message list and builds them through three factories, each
 * of which fixes the scroll, expansion and auto-scroll flags so callers choose only visibility
 * and, for two of them, the missed-message state.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

internal data class ChatMessageViewUiState(
    val isVisible: Boolean,
    val isScrollable: Boolean,
    val isExpanded: Boolean,
    val missedMessagesViewUiState: MissedMessageViewUiState,
    val isAutoScrollable: Boolean,
    val isAutoScrollAlwaysOn: Boolean,
) {
    companion object {
        /**
         * Neither scrolling nor auto-scroll is enabled, and visibility defaults to true when the
         * caller omits it.
         */
        fun collapsed(isVisible: Boolean = true, missedMessagesViewUiState: MissedMessageViewUiState = MissedMessageViewUiState.empty()) =
            ChatMessageViewUiState(
                isVisible = isVisible,
                isScrollable = false,
                isExpanded = false,
                missedMessagesViewUiState = missedMessagesViewUiState,
                isAutoScrollable = false,
                isAutoScrollAlwaysOn = false,
            )

        /**
         * Differs from collapsed only in enabling scrolling and expansion, while both auto-scroll
         * flags stay off.
         */
        fun expanded(isVisible: Boolean = true, missedMessagesViewUiState: MissedMessageViewUiState = MissedMessageViewUiState.empty()) =
            ChatMessageViewUiState(
                isVisible = isVisible,
                isScrollable = true,
                isExpanded = true,
                missedMessagesViewUiState = missedMessagesViewUiState,
                isAutoScrollable = false,
                isAutoScrollAlwaysOn = false,
            )

        /**
         * The only factory that turns on both auto-scroll flags; it takes no missed-message
         * argument and always uses the empty state.
         */
        fun replay(isVisible: Boolean = true) =
            ChatMessageViewUiState(
                isVisible = isVisible,
                isScrollable = true,
                isExpanded = true,
                missedMessagesViewUiState = MissedMessageViewUiState.empty(),
                isAutoScrollable = true,
                isAutoScrollAlwaysOn = true,
            )
    }
}
