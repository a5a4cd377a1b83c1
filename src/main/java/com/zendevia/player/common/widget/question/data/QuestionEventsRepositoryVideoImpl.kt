/*
 * Publishes question events for one video and submits answers to its question. observeEvents looks
 * up the video's feed element and caches its first question interaction. It then emits a Reset
 * event carrying either a pinned question or null, depending on whether the data store marks that
 * question answered. sendQuestionAnswer only works on that cached question, so it returns Failed
 * until observeEvents has run. Both methods run on the IO dispatcher and share the cached question
 * and the state flow.
 */
package com.zendevia.player.common.widget.question.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.model.QuestionInteractionResult
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class QuestionEventsRepositoryVideoImpl(
    private val videoId: String,
    private val feedElementRepository: BasicFeedElementRepository,
    private val interactionService: QuestionInteractionService,
    private val dataStore: QuestionAnsweredDataStore,
) : QuestionEventsRepository {

    private val questionEvents = MutableStateFlow<QuestionEvent?>(null)

    private var question: Interaction.Question? = null

    override suspend fun observeEvents(): StateFlow<QuestionEvent?> =
        withContext(Dispatchers.IO) {
            // Throws IllegalArgumentException when the repository has no element for videoId, so
            // observeEvents fails instead of emitting.
            val feedElement = requireNotNull(feedElementRepository.getFeedElementById(videoId)) { "FeedElement not found" }
            question = feedElement.elementInteractions.orEmpty().mapNotNull { interaction ->
                interaction as? Interaction.Question
            }.firstOrNull()

            // Reset(Pinned(question)) is emitted for an unanswered question; Reset(null) is
            // emitted when there is no question or it was answered earlier.
            questionEvents.value = question?.let { question ->
                if (dataStore.isQuestionAnswered(question.id).not()) {
                    QuestionEvent.Question.Pinned(question)
                } else {
                    null
                }
            }.let(QuestionEvent::Reset)

            questionEvents.asStateFlow()
        }

    override suspend fun sendQuestionAnswer(id: String, answer: String): SendQuestionAnswerResult =
        withContext(Dispatchers.IO) {
            val question = question ?: return@withContext SendQuestionAnswerResult.Failed("Question not found")
            // Only the question found by the latest observeEvents call can be answered, and a
            // different id is rejected before the service is contacted.
            if (question.id != id) {
                return@withContext SendQuestionAnswerResult.Failed("Question id mismatch")
            }
            when (val result = interactionService.submitInteraction(question, answer)) {
                is QuestionInteractionResult.Success -> {
                    // Success records the id locally but leaves the current event in place.
                    dataStore.storeQuestionAnswered(id)
                    SendQuestionAnswerResult.Success
                }
                QuestionInteractionResult.AlreadyAnswered -> {
                    dataStore.storeQuestionAnswered(id)
                    // Unlike Success, AlreadyAnswered also clears the pinned question by emitting
                    // Reset(null).
                    questionEvents.value = null.let(QuestionEvent::Reset)
                    SendQuestionAnswerResult.AlreadyAnswered
                }
                is QuestionInteractionResult.Failed -> {
                    // A Failed result with no throwable, or a throwable without a message, becomes
                    // "Unknown error".
                    SendQuestionAnswerResult.Failed(result.throwable?.message ?: "Unknown error")
                }
            }
        }
}
