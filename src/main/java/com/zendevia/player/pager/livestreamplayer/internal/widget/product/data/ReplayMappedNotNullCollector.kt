/*
 * Maps each replay event through the repository's toHighlightProductEvent and forwards only
 * non-null results, suspending until downstream has handled each one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ReplayMappedNotNullCollector<T>(
    private val downstream: FlowCollector<HighlightProductEvent>,
    private val repository: HighlightProductEventsRepositoryReplayImpl
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The unchecked cast relies on ReplayMappedNotNullFlow creating this collector over a flow
        // of ReplayEvent values.
        val mappedValue: HighlightProductEvent? = repository.toHighlightProductEvent(value as ReplayEvent<LivestreamReplayAction>)
        if (mappedValue != null) {
            downstream.emit(mappedValue)
        }
    }
}
