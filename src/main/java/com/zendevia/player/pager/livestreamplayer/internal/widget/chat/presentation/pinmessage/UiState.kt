/*
 * Immutable view state for the pinned-message panel. Three factories set message visibility,
 * expansion, text state and arrow direction together so they stay consistent: unpinned hides the
 * message, collapsed shows it folded, and expanded shows it open.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

internal data class UiState(
    val isVisible: Boolean,
    val isMessageVisible: Boolean,
    val message: String? = null,
    val isExpanded: Boolean,
    val textViewState: TextViewState,
    val arrowRotation: ArrowRotation
) {
    companion object {
        /**
         * The panel stays visible by default while the message is hidden and null.
         */
        fun unpinned(isVisible: Boolean = true) = UiState(
            isVisible = isVisible,
            isMessageVisible = false,
            message = null,
            isExpanded = false,
            textViewState = TextViewState.collapsed(),
            arrowRotation = ArrowRotation.DOWN
        )

        fun collapsed(isVisible: Boolean, message: String) = UiState(
            isVisible = isVisible,
            isMessageVisible = true,
            message = message,
            isExpanded = false,
            textViewState = TextViewState.collapsed(),
            arrowRotation = ArrowRotation.DOWN
        )

        /**
         * Differs from collapsed in exactly three fields: isExpanded, the expanded text state and
         * an upward arrow.
         */
        fun expanded(isVisible: Boolean, message: String) = UiState(
            isVisible = isVisible,
            isMessageVisible = true,
            message = message,
            isExpanded = true,
            textViewState = TextViewState.expanded(),
            arrowRotation = ArrowRotation.UP
        )
    }
}
