/*
 * Serves the recorded actions of a replay. loadCache fetches them, and proceedTo and resetTo move
 * playback to a position in seconds. actionsFlow emits each new action, or after a reset the
 * actions before that position.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions

import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayAction
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import kotlinx.coroutines.flow.Flow

internal interface LivestreamReplayActionsRepository {
    val actionsFlow: Flow<ReplayEvent<LivestreamReplayAction>>

    suspend fun loadCache(): LivestreamReplayActionsLoadCacheResult

    suspend fun resetTo(positionInSec: Double)

    suspend fun proceedTo(positionInSec: Double)
}
