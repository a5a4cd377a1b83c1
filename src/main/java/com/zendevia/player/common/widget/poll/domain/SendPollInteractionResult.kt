/*
 * Outcome of a poll vote: success, already answered, or failure carrying a text cause.
 */
package com.zendevia.player.common.widget.poll.domain

sealed interface SendPollInteractionResult {
    object Success: SendPollInteractionResult
    object AlreadyAnswered: SendPollInteractionResult
    class Failed(val cause: String): SendPollInteractionResult
}
