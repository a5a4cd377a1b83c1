/*
 * Describes how the pinned message text is laid out. The collapsed layout caps the text at three
 * lines with an ellipsis at the end. The expanded layout allows up to 100 lines without
 * truncation, and both layouts stay multi-line.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.text.TextUtils

data class TextViewState(
    val maxLines: Int,
    val ellipsize: TextUtils.TruncateAt?,
    val isSingleLine: Boolean
) {

    companion object {
        private const val COLLAPSED_MAX_LINES = 3
        /**
         * With ellipsize null, lines past this limit are not shown and no ellipsis marks the cut.
         */
        private const val EXPANDED_MAX_LINES = 100

        fun collapsed(): TextViewState {
            return TextViewState(
                maxLines = COLLAPSED_MAX_LINES,
                ellipsize = TextUtils.TruncateAt.END,
                isSingleLine = false
            )
        }

        fun expanded(): TextViewState {
            return TextViewState(
                maxLines = EXPANDED_MAX_LINES,
                ellipsize = null,
                isSingleLine = false
            )
        }
    }

}
