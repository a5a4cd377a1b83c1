/*
 * One-off view commands: scrolling to the end by message count, expanding, collapsing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

internal sealed interface UiAction {
    data class ScrollToEnd(val numberOfMessages: Int) : UiAction
    object Expand : UiAction
    object Collapse : UiAction
}
