package com.zendevia.channelconn.question

import kotlinx.coroutines.flow.Flow

/**
 * The questions of a livestream channel: those present on joining, new ones, which one is shown,
 * and an answer.
 */
interface LivestreamQuestionDataSource {
    val initialQuestionsFlow: Flow<List<LivestreamQuestion>>

    val newQuestionFlow: Flow<LivestreamQuestion>

    val questionHighlightEventFlow: Flow<LivestreamQuestionHighlightEvent>

    suspend fun questionInteract(questionId: String, answer: String): LivestreamQuestionInteractResult
}
