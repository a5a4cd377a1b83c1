/*
 * Outcome of submitting a question answer: Success with the question, AlreadyAnswered, or Failed
 * with an optional throwable.
 */
package com.zendevia.player.common.widget.question.data.model

import com.zendevia.common.Interaction

internal sealed interface QuestionInteractionResult {
    data class Success(
        val question: Interaction.Question,
    ) : QuestionInteractionResult
    object AlreadyAnswered : QuestionInteractionResult
    data class Failed(val throwable: Throwable?) : QuestionInteractionResult
}
