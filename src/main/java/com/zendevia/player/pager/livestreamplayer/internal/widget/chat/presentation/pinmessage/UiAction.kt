/*
 * Lists the two expansion actions that the pinned message view can request.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

sealed class UiAction {
    object Expand: UiAction()
    object Collapse: UiAction()
}
