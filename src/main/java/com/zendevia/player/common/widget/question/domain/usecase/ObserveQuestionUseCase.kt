/*
 * Use case that returns the repository's question event stream; each call goes straight to
 * observeEvents.
 */
package com.zendevia.player.common.widget.question.domain.usecase

import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository

internal class ObserveQuestionUseCase(
    private val questionEventsRepository: QuestionEventsRepository
) {

    suspend operator fun invoke() = questionEventsRepository.observeEvents()

}
