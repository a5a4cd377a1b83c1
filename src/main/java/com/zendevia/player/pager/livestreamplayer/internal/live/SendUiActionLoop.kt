/*
 * Emits each given action into the view model's UI action flow in array order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

internal class SendUiActionLoop(
    private val liveUiActions: Array<out LiveUiAction>,
    private val viewModel: LiveViewModel
) {

    suspend fun run() {
        liveUiActions.forEach { liveUiAction ->
            viewModel._uiAction.emit(liveUiAction)
        }
    }

}
