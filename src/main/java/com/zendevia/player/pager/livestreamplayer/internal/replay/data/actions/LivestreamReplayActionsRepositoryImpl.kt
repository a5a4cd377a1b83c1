/*
 * Keeps one livestream's replay actions in memory and turns playback position changes into
 * ReplayEvents on a shared flow. loadCache fills actionsCache page by page from the api. proceedTo
 * and resetTo then select from that cache based on the player position. positionInSec is shared
 * state that marks the last position already notified, and events only cover actions that are
 * already cached.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class LivestreamReplayActionsRepositoryImpl(
    private val livestreamId: String,
    private val api: LivestreamReplayActionsApi,
) : LivestreamReplayActionsRepository {

    /**
     * This is a default MutableSharedFlow with no replay, so an event emitted while nothing
     * collects is not kept for later collectors.
     */
    private val _actionsFlow: MutableSharedFlow<ReplayEvent<LivestreamReplayAction>> =
        MutableSharedFlow()

    override val actionsFlow: Flow<ReplayEvent<LivestreamReplayAction>>
        get() = _actionsFlow

    private val actionsCache: MutableList<LivestreamReplayAction> = mutableListOf()

    /**
     * This is the page cursor sent to the api, starting at 0.0 for the first request.
     */
    private var since: Double = 0.0

    private var positionInSec: Double = 0.0

    private suspend fun proceedActions(positionInSec: Double) {
        // The window is (last position, new position]. For example, moving from 10 to 15 emits
        // actions at 12 and 15 but not at 10, which was already emitted on the earlier call.
        val actionsToNotify =
            actionsCache.filter { it.elapsedTime > this.positionInSec && it.elapsedTime <= positionInSec }

        // The position is updated before emitting, and emits happen in cache order rather than
        // sorted by time.
        this.positionInSec = positionInSec

        actionsToNotify.forEach {
            _actionsFlow.emit(ReplayEvent.NewEvent(it))
        }
    }

    // Loads pages of actions until a response comes without a next page.
    override suspend fun loadCache(): LivestreamReplayActionsLoadCacheResult {
        while (true) {
            when (val result = api.getActions(livestreamId, since)) {
                is LivestreamReplayActionsApiResult.Failed -> {
                    return LivestreamReplayActionsLoadCacheResult.Failed(result.throwable)
                }

                is LivestreamReplayActionsApiResult.Success -> {
                    // Each page's since becomes the cursor for the next request, and the loop ends
                    // at the first page that has no since.
                    since = result.actions.since ?: 0.0

                    actionsCache.addAll(result.actions.entries)

                    if (result.actions.since == null) {
                        return LivestreamReplayActionsLoadCacheResult.Success
                    }
                }
            }
        }
    }

    override suspend fun proceedTo(positionInSec: Double) {
        // A backward seek cannot be handled incrementally, so it becomes a reset.
        if (positionInSec < this.positionInSec) resetTo(positionInSec)
        else proceedActions(positionInSec)
    }

    override suspend fun resetTo(positionInSec: Double) {
        this.positionInSec = positionInSec

        // Collectors get every action up to the position, ordered by elapsed time, so they can
        // rebuild state from that point.
        _actionsFlow.emit(ReplayEvent.ResetEvent(actionsCache.filter { it.elapsedTime <= positionInSec }
            .sortedBy { it.elapsedTime }))
    }
}
