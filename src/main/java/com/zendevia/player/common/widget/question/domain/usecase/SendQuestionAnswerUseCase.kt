/*
 * Sends a question answer through the repository and maps the repository's result into this use
 * case's own Result. Both the attempt and any failure are logged, prefixed with the feed element
 * id.
 */
package com.zendevia.player.common.widget.question.domain.usecase

import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult

internal class SendQuestionAnswerUseCase(
    private val feedElementId: String,
    private val questionEventsRepository: QuestionEventsRepository,
    private val logger: PlayerLogger
) {

    suspend operator fun invoke(id: String, value: String): Result {
        logger.d("$feedElementId - Sending question answer - id: $id - answer: $value")
        // Only the sent value is trimmed, so "  yes " goes out as "yes" while the log line above
        // shows the untrimmed text.
        return when (val result = questionEventsRepository.sendQuestionAnswer(id, value.trim())) {
            is SendQuestionAnswerResult.Success -> Result.Success
            is SendQuestionAnswerResult.AlreadyAnswered -> Result.AlreadyAnswered
            is SendQuestionAnswerResult.Failed -> {
                // Only failures are logged as errors; AlreadyAnswered is returned without a log.
                logger.e("$feedElementId - Error sending question answer - ${result.cause}")
                Result.Failed(result.cause)
            }
        }
    }

    sealed interface Result {
        object Success : Result
        object AlreadyAnswered : Result
        data class Failed(val errorMessage: String?) : Result
    }
}
