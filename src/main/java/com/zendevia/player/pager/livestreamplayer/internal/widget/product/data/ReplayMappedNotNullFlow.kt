/*
 * Each collection of this flow collects the replay source again with a new mapping collector, so
 * every subscriber gets its own mapped stream in the source's order.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps upstream replay events and drops those that map to null.
internal class ReplayMappedNotNullFlow(
    private val source: Flow<ReplayEvent<out LivestreamReplayAction>>,
    private val repository: HighlightProductEventsRepositoryReplayImpl
) : Flow<HighlightProductEvent> {

    override suspend fun collect(collector: FlowCollector<HighlightProductEvent>) {
        // The caller's collector becomes the downstream, so mapped events are emitted in order
        // within the collecting coroutine.
        source.collect(ReplayMappedNotNullCollector(collector, repository))
    }
}
