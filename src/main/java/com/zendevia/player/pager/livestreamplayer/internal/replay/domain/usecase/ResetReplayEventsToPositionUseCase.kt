/*
 * Resets both the replay actions and messages repositories to one playback position. The position
 * is given in milliseconds and passed on as fractional seconds, and actions are reset first.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class ResetReplayEventsToPositionUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
    private val livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository
) {

    suspend operator fun invoke(millis: Long) {
        // Converting to Double before dividing keeps the fraction, so 250 ms gives 0.25 seconds
        // rather than 0.
        livestreamReplayActionsRepository.resetTo(millis.toDouble() / MILLISECONDS_IN_ONE_SEC)
        livestreamReplayMessagesRepository.resetTo(millis.toDouble() / MILLISECONDS_IN_ONE_SEC)
    }

    companion object {
        const val MILLISECONDS_IN_ONE_SEC = 1_000
    }
}
