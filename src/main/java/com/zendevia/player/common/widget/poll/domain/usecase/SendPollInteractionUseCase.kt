/*
 * Sends a user's poll answer through the repository and turns the repository's three-way outcome
 * into this class's own Result type. It logs each request and each failure, tagged with the feed
 * element id.
 */
package com.zendevia.player.common.widget.poll.domain.usecase

import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult

internal class SendPollInteractionUseCase(
    private val feedElementId: String,
    private val pollEventsRepository: PollEventsRepository,
    private val logger: PlayerLogger
) {
    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        data class Failed(val cause: String?) : Result
    }

    /**
     * The request is logged before the repository call is awaited, and the reply is mapped through
     * toResult.
     */
    suspend operator fun invoke(pollId: String, selectedOption: String): Result {
        logger.d("$feedElementId - Sending poll interaction - id: $pollId - selected option: $selectedOption")

        return pollEventsRepository.pollInteract(pollId, selectedOption).toResult()
    }

    /**
     * Failed is the only branch that logs an error, and its cause, which may be null, passes
     * through unchanged.
     */
    private fun SendPollInteractionResult.toResult(): Result {
        return when (this) {
            is SendPollInteractionResult.Success -> Result.Success
            is SendPollInteractionResult.AlreadyAnswered -> Result.AlreadyAnswered
            is SendPollInteractionResult.Failed -> {
                logger.e("$feedElementId - Error sending poll interaction - $cause")
                Result.Failed(cause)
            }
        }
    }
}
