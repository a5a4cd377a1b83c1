package com.zendevia.player.common.widget.question.domain

import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.Flow

/**
 * Suspend-style contract: the question events of a video or livestream, and an answer to one.
 */
internal interface QuestionEventsRepository {

    suspend fun observeEvents(): Flow<QuestionEvent?>

    suspend fun sendQuestionAnswer(
        questionId: String,
        answer: String
    ): SendQuestionAnswerResult

}
