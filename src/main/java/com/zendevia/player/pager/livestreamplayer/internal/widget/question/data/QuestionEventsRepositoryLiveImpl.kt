/*
 * Turns a livestream's question stream and highlight stream into pinned, unpinned and reset events
 * for a question widget, and sends answers back. Questions from the initial list and from each
 * newly arriving question are merged and accumulated in a set. Each time either the question
 * stream or the highlight stream emits, the latest highlight is resolved against all questions
 * seen so far. Questions already marked answered in the data store are never pinned. Answering
 * records the question as answered before the interaction call is made.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.question.LivestreamQuestion
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class QuestionEventsRepositoryLiveImpl constructor(
    private val livestreamQuestionDataSource: LivestreamQuestionDataSource,
    private val dataStore: QuestionAnsweredDataStore
) : QuestionEventsRepository {

    /**
     * Accumulates every question received across emissions and is shared by all collectors. It is
     * filled only inside the combine in observeEvents, so toQuestion finds nothing until that flow
     * has been collected.
     */
    private val questions = mutableSetOf<LivestreamQuestion>()

    /**
     * Each new question is wrapped in a one-element list, so both sources emit lists.
     */
    private val questionsFlow = merge(
        livestreamQuestionDataSource.initialQuestionsFlow,
        livestreamQuestionDataSource.newQuestionFlow.map(::listOf)
    )

    override suspend fun observeEvents(): Flow<QuestionEvent?> {
        // combine waits until both flows have emitted once. After that it re-emits with the latest
        // highlight whenever a question arrives, so a highlight that arrives before its question
        // is resolved once the question shows up.
        return questionsFlow.combine(
            livestreamQuestionDataSource.questionHighlightEventFlow
        ) { receivedQuestions, questionHighlightEvent ->
            questions.addAll(receivedQuestions)
            toQuestionEvent(questionHighlightEvent, questions.toList())
        }.filterNotNull()
    }

    override suspend fun sendQuestionAnswer(
        questionId: String,
        answerId: String
    ): SendQuestionAnswerResult {
        // The answer is stored before the network call, so the question counts as answered even
        // when the call fails. It will then not be pinned by later highlight or reset events.
        dataStore.storeQuestionAnswered(questionId)
        val result = livestreamQuestionDataSource.questionInteract(questionId, answerId)

        return when (result) {
            LivestreamQuestionInteractResult.Success -> SendQuestionAnswerResult.Success
            LivestreamQuestionInteractResult.Failure.NoConnection ->
                SendQuestionAnswerResult.Failed("No connection")

            is LivestreamQuestionInteractResult.Failure.UnknownError ->
                SendQuestionAnswerResult.Failed(result.cause)
        }
    }

    /**
     * Highlight event types not handled here give null, which the filterNotNull in observeEvents
     * drops.
     */
    private fun toQuestionEvent(
        event: LivestreamQuestionHighlightEvent,
        questions: List<LivestreamQuestion>
    ): QuestionEvent? {
        return when (event) {
            is LivestreamQuestionHighlightEvent.SingleEvent.Highlighted -> {
                toQuestionPinnedEvent(event, questions)
            }

            is LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted -> {
                toQuestionUnPinnedEvent(event, questions)
            }

            is LivestreamQuestionHighlightEvent.ResetEvent -> {
                toQuestionResetEvent(event, questions)
            }

            else -> null
        }
    }

    private fun toQuestionResetEvent(
        event: LivestreamQuestionHighlightEvent.ResetEvent,
        questions: List<LivestreamQuestion>
    ): QuestionEvent.Reset {
        // A highlighted question that is already answered, or not yet received, gives Reset(null),
        // meaning nothing is pinned.
        val highlightedQuestion: Interaction.Question? = event.highlightedQuestionEntity
            ?.takeIf { !dataStore.isQuestionAnswered(it.id) }
            ?.let { toQuestion(it, questions) }

        val pinnedQuestion =
            highlightedQuestion?.let { QuestionEvent.Question.Pinned(it) }

        return QuestionEvent.Reset(pinnedQuestion)
    }

    /**
     * If the question is unknown or already answered, this returns Reset(null) rather than null,
     * so a reset event is still emitted.
     */
    private fun toQuestionPinnedEvent(
        event: LivestreamQuestionHighlightEvent.SingleEvent.Highlighted,
        questions: List<LivestreamQuestion>
    ): QuestionEvent {
        return toQuestion(event.questionEntity, questions)
            ?.takeIf { !dataStore.isQuestionAnswered(it.id) }
            ?.let { QuestionEvent.Question.Pinned(it) }
            ?: QuestionEvent.Reset(null)
    }

    /**
     * Unlike pinning, this ignores the answered flag. An unknown question gives null and the event
     * is dropped.
     */
    private fun toQuestionUnPinnedEvent(
        event: LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted,
        questions: List<LivestreamQuestion>
    ): QuestionEvent? {
        return toQuestion(event.questionEntity, questions)?.let { QuestionEvent.Question.UnPinned(it) }
    }

    /**
     * Only question entities are matched, and the match is by id. The set keeps insertion order,
     * so if two stored questions share an id, the one received first wins. Other entity kinds and
     * unmatched ids give null.
     */
    private fun toQuestion(
        questionEntity: LivestreamEntity,
        questions: List<LivestreamQuestion>
    ): Interaction.Question? {
        if (questionEntity is LivestreamEntity.QuestionEntity) {
            val targetQuestion = questions.firstOrNull { it.id == questionEntity.id }
            if (targetQuestion == null) {
                return null
            } else {
                return targetQuestion.toLivestreamQuestion()
            }
        } else {
            return null
        }
    }

    companion object {
        /**
         * Only the id and prompt are carried over into the widget question.
         */
        private fun LivestreamQuestion.toLivestreamQuestion(): Interaction.Question {
            return Interaction.Question(
                id = this.id,
                prompt = this.prompt
            )
        }
    }
}
