/*
 * Collects LiveUiAction values from a flow and hands each one to the fragment's handleUiAction in
 * the collecting coroutine.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.pager.livestreamplayer.internal.live.LiveUiAction
import kotlinx.coroutines.flow.FlowCollector

internal class LiveFragmentUiActionCollector(val fragment: LiveFragment) : FlowCollector<LiveUiAction> {
    override suspend fun emit(value: LiveUiAction) {
        fragment.handleUiAction(value)
    }
}
