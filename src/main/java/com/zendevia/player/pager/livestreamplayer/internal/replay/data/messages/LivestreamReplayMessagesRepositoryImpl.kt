/*
 * Loads all approved chat messages of a livestream into memory page by page, then replays them
 * against a playback position through a shared flow. loadCache must run first, because proceedTo
 * and resetTo only read the cache. The cache and the last position are shared state. Moving
 * forward emits one NewEvent per message in the passed interval. Moving backward emits a single
 * ResetEvent holding every message up to the new position.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class LivestreamReplayMessagesRepositoryImpl(
    private val livestreamId: String,
    private val api: LivestreamReplayMessagesApi
) : LivestreamReplayMessagesRepository {

    override val messagesFlow: Flow<ReplayEvent<LivestreamChatMessage>>
        get() = _messagesFlow

    private var messagesCache = mutableListOf<LivestreamChatMessage>()
    private val _messagesFlow = MutableSharedFlow<ReplayEvent<LivestreamChatMessage>>()
    private var since: Double = 0.0
    private var positionInSec: Double = 0.0

    override suspend fun loadCache(): LivestreamReplayMessagesLoadCacheResult {
        // Keep requesting pages until the response no longer points to a next page
        do {
            val response = api.getMessages(livestreamId, since)
            when (response) {
                is LivestreamReplayMessagesApiResult.Success -> {
                    // When a page has no cursor, since falls back to 0.0 and the loop below stops.
                    since = response.messages.since ?: 0.0
                    messagesCache.addAll(response.messages.entries)
                }

                is LivestreamReplayMessagesApiResult.Failed -> {
                    return LivestreamReplayMessagesLoadCacheResult.Failed(response.throwable)
                }
            }
        } while (response is LivestreamReplayMessagesApiResult.Success && response.messages.since != null)
        return LivestreamReplayMessagesLoadCacheResult.Success
    }

    override suspend fun proceedTo(positionInSec: Double) {
        // A backward seek cannot be expressed as new messages, so subscribers get a full reset
        // instead.
        if (positionInSec < this.positionInSec) {
            resetTo(positionInSec)
        } else {
            proceedMessages(positionInSec)
        }
    }

    override suspend fun resetTo(positionInSec: Double) {
        this.positionInSec = positionInSec
        // Example: with messages at 5, 12 and 30 seconds, a reset to 12 emits the messages at 5
        // and 12, ordered by time.
        val messagesToTrigger = messagesCache.filter { it.elapsedTime <= positionInSec }.sortedBy { it.elapsedTime }
        _messagesFlow.emit(ReplayEvent.ResetEvent(messagesToTrigger))
    }

    private suspend fun proceedMessages(
        positionInSec: Double
    ) {
        // The interval is open at the old position and closed at the new one, so a message is
        // never emitted twice. Going from 10 to 20 emits a message at 20 but not one at 10.
        // Messages are emitted in cache order, not sorted by time.
        val messagesToTrigger = messagesCache.filter {
            it.elapsedTime > this.positionInSec && it.elapsedTime <= positionInSec
        }
        this.positionInSec = positionInSec
        messagesToTrigger.forEach {
            _messagesFlow.emit(ReplayEvent.NewEvent(it))
        }
    }
}
