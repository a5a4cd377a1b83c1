/*
 * Turns the data source's stream of streamer join, update, leave and reset events into a stream of
 * whole active-streamer sets. Null events are dropped first. Each remaining event edits one
 * private mutable set, and a snapshot of that set is then emitted.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.streamer.data

import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.domain.ActiveStreamersRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ActiveStreamersRepositoryImpl(
    livestreamStreamerDataSource: LivestreamStreamerDataSource
) : ActiveStreamersRepository {
    /**
     * Running set of streamers. It lives on the instance, so every collection of
     * activeStreamersFlow reads and edits this same set.
     */
    private val activeStreamers = mutableSetOf<LivestreamStreamer>()

    override val activeStreamersFlow: Flow<Set<LivestreamStreamer>> =
        livestreamStreamerDataSource.streamerEventFlow
            .filterNotNull()
            .map { event ->
                when (event) {
                    is LivestreamStreamerEvent.StreamerEvent.Join -> {
                        activeStreamers.add(event.streamer)
                    }
                    is LivestreamStreamerEvent.StreamerEvent.Update -> {
                        // Only a streamer already present with the same uid is replaced, so an
                        // update for an unknown uid leaves the set unchanged. The old entry is
                        // removed first so the new one replaces it rather than sitting beside it.
                        activeStreamers.firstOrNull { streamer -> streamer.uid == event.streamer.uid }?.let { currStreamer ->
                            activeStreamers.remove(currStreamer)
                            activeStreamers.add(event.streamer)
                        }
                    }
                    is LivestreamStreamerEvent.StreamerEvent.Leave -> {
                        // Removes by equality of the whole streamer object, not by uid.
                        activeStreamers.remove(event.streamer)
                    }
                    is LivestreamStreamerEvent.ResetEvent -> {
                        // Reset discards the current state, so {A, B} reset with [C] becomes {C}.
                        activeStreamers.clear()
                        activeStreamers.addAll(event.activeStreamers)
                    }
                }

                // Emits a copy, so downstream holders don't see later edits to the mutable set.
                activeStreamers.toSet()
            }
}
