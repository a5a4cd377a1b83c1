/*
 * Callable that passes each state it receives to the view model's swipe state update.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

internal class SwipeStateUpdater(
    private val viewModel: LiveViewModel
) : suspend (LiveViewModel.State) -> Unit {
    override suspend fun invoke(state: LiveViewModel.State) {
        viewModel.updateSwipeState(state)
    }
}
