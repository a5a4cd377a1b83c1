/*
 * Loads the replay actions cache and then the messages cache, stopping at the first failure. The
 * result reports which load failed, along with its optional cause. The messages cache is loaded
 * only after the actions cache succeeds, so one call never reports both failures.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesLoadCacheResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class LoadReplayCachesUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
    private val livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository
) {

    /**
     * Returns Success only when both loads succeed. The Failed subtype tells the caller which step
     * stopped the sequence.
     */
    suspend operator fun invoke(): Result {
        val actionsResult = livestreamReplayActionsRepository.loadCache()
        if (actionsResult is LivestreamReplayActionsLoadCacheResult.Failed) {
            return Result.Failed.LoadActionsFailed(actionsResult.throwable)
        }
        // Reached only when the actions load did not fail, so a failed actions load leaves the
        // messages cache unloaded.
        val messagesResult = livestreamReplayMessagesRepository.loadCache()
        if (messagesResult is LivestreamReplayMessagesLoadCacheResult.Failed) {
            return Result.Failed.LoadMessagesFailed(messagesResult.throwable)
        }
        return Result.Success
    }

    internal sealed interface Result {

        object Success : Result
        sealed interface Failed : Result {

            /**
             * Shared by both failure kinds so callers can read the cause without matching the
             * subtype. It may be null.
             */
            val throwable: Throwable?

            data class LoadActionsFailed(override val throwable: Throwable?) : Failed

            data class LoadMessagesFailed(override val throwable: Throwable?) : Failed
        }
    }
}
