package com.zendevia.player.common.widget.poll.domain

import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow

/**
 * Suspend-style contract: the poll events of a video or livestream, and a vote on one.
 */
internal interface PollEventsRepository {

    suspend fun observeEvents(): Flow<PollEvent?>

    suspend fun pollInteract(
        pollId: String,
        optionId: String
    ): SendPollInteractionResult
}
