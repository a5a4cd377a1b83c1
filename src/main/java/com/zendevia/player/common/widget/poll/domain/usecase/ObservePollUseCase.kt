/*
 * Forwards straight to the repository's observeEvents and returns whatever that call produces,
 * adding no mapping or logging.
 */
package com.zendevia.player.common.widget.poll.domain.usecase

import com.zendevia.player.common.widget.poll.domain.PollEventsRepository

internal class ObservePollUseCase(
    private val pollEventsRepository: PollEventsRepository
) {
    suspend operator fun invoke() = pollEventsRepository.observeEvents()
}
