package com.zendevia.player.common.widget.close

/**
 * What a tap on the close view asks its host to do.
 */
internal sealed interface CloseUiAction {
    object OnCloseClicked : CloseUiAction
    object OnFullscreenClicked : CloseUiAction
}
