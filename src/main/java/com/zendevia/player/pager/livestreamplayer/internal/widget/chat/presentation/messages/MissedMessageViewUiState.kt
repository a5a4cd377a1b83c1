package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

/**
 * Badge state for chat messages that arrived while the user was not following the newest ones.
 */
internal data class MissedMessageViewUiState(
    val isVisible: Boolean, // Represents if the Missing Messages View is visible to the User
    val numberOfMissedMessages: Int,
) {
    companion object {
        /**
         * Hidden with a zero count, which is the state after the user marks messages as read.
         */
        fun empty(): MissedMessageViewUiState =
            MissedMessageViewUiState(
                isVisible = false,
                numberOfMissedMessages = 0,
            )
    }
}
