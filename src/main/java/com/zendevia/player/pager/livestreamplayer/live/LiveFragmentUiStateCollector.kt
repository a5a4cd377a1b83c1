/*
 * Renders each LiveUiState emitted by a flow onto the fragment's current binding.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiState
import kotlinx.coroutines.flow.FlowCollector

internal class LiveFragmentUiStateCollector(val fragment: LiveFragment) : FlowCollector<LiveUiState> {
    override suspend fun emit(value: LiveUiState) {
        // with(fragment) lets binding and renderUiState resolve against the fragment.
        with(fragment) {
            renderUiState(binding, value)
        }
    }
}
