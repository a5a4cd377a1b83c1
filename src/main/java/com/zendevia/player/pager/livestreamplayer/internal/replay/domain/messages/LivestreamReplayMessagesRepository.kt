/*
 * The chat message counterpart of the actions repository. It has the same load, proceed and reset
 * calls, and messagesFlow emits each new message or, after a reset, every earlier message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.ReplayEvent
import kotlinx.coroutines.flow.Flow

internal interface LivestreamReplayMessagesRepository {
    val messagesFlow: Flow<ReplayEvent<LivestreamChatMessage>>

    suspend fun loadCache(): LivestreamReplayMessagesLoadCacheResult

    suspend fun resetTo(positionInSec: Double)

    suspend fun proceedTo(positionInSec: Double)
}
