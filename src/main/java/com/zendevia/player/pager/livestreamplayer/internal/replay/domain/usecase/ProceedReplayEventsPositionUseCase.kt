/*
 * Advances both the replay actions and messages repositories to one playback position. The
 * position is converted from milliseconds to fractional seconds first, and actions are advanced
 * before messages.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class ProceedReplayEventsPositionUseCase(
    private val livestreamReplayActionsRepository: LivestreamReplayActionsRepository,
    private val livestreamReplayMessagesRepository: LivestreamReplayMessagesRepository
) {

    suspend operator fun invoke(millis: Long) {
        // Converting to Double before dividing keeps sub-second precision: 1500 ms becomes 1.5,
        // not 1.
        livestreamReplayActionsRepository.proceedTo(millis.toDouble() / MILLISECONDS_IN_ONE_SEC)
        livestreamReplayMessagesRepository.proceedTo(millis.toDouble() / MILLISECONDS_IN_ONE_SEC)
    }

    companion object {
        const val MILLISECONDS_IN_ONE_SEC = 1_000
    }
}
