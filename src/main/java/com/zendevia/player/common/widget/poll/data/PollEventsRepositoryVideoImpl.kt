/*
 * Finds the first poll attached to one video's feed element and publishes its state through a
 * single StateFlow of PollEvent. observeEvents must run first: it caches the poll and sets the
 * initial event from the option stored locally. If no option is stored, the poll is launched;
 * otherwise a fresh tally is shown. pollInteract needs that cached poll, submits the answer,
 * stores it and pushes the resulting event into the same flow. Both calls do their work on
 * Dispatchers.IO.
 */
package com.zendevia.player.common.widget.poll.data

import com.zendevia.common.Interaction
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.model.PollTallyFetchResult
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

internal class PollEventsRepositoryVideoImpl(
    private val videoId: String,
    private val feedElementRepository: BasicFeedElementRepository,
    private val service: PollInteractionService,
    private val dataStore: PollInteractedDataStore,
    private val logger: PlayerLogger
) : PollEventsRepository {
    /**
     * Set only by observeEvents; until then pollInteract fails with "Poll not found".
     */
    private var poll: Interaction.Poll? = null
    /**
     * One flow per repository, starting at null; every observeEvents call returns a view of this
     * same instance.
     */
    private val pollEvents = MutableStateFlow<PollEvent?>(null)

    /**
     * Returns null after logging on failure, and callers turn that null into Reset(null).
     */
    private suspend fun fetchPollTally(
        poll: Interaction.Poll,
        selectedOption: String
    ): Interaction.Poll? {
        return when (val result = service.fetchTally(poll)) {
            is PollTallyFetchResult.Success -> {
                result.pollTally.copyWithSelectedOption(selectedOption)
            }

            is PollTallyFetchResult.Failed -> {
                logger.w("Error fetching poll tally", cause = result.throwable)
                null
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the feed element is missing; a missing poll is not an
     * error.
     */
    override suspend fun observeEvents(): StateFlow<PollEvent?> = withContext(Dispatchers.IO) {
        val feedElement = feedElementRepository.getFeedElementById(videoId)
            ?: throw IllegalArgumentException("Feed element not found")

        // Null interactions count as empty, and any poll after the first is ignored.
        val poll = feedElement.elementInteractions.orEmpty()
            .filterIsInstance<Interaction.Poll>()
            .firstOrNull()

        // The qualified reference is needed because the local val poll shadows the field.
        this@PollEventsRepositoryVideoImpl.poll = poll
        val pollSelectedOption = poll?.let {
            dataStore.getPollSelectedOption(it.id)
        }

        when {
            // No poll: a reset with null. Poll with no stored answer: Launched inside a Reset.
            // Stored answer: Ended with the fetched tally.
            poll == null -> {
                pollEvents.value = PollEvent.Reset(null)
            }

            pollSelectedOption == null -> {
                pollEvents.value = PollEvent.Reset(PollEvent.Poll.Launched(poll))
            }

            else -> {
                // A failed tally fetch falls back to Reset(null) instead of showing stale results.
                pollEvents.value = fetchPollTally(poll, pollSelectedOption)?.let {
                    PollEvent.Poll.Ended(it)
                } ?: PollEvent.Reset(null)
            }
        }

        // Read-only view, so collectors cannot write events.
        pollEvents.asStateFlow()
    }

    override suspend fun pollInteract(
        id: String,
        selectedOption: String
    ): SendPollInteractionResult {
        return withContext(Dispatchers.IO) {
            val poll = poll ?: return@withContext SendPollInteractionResult.Failed(
                "Poll not found"
            )
            // Guards against answering a poll other than the cached one, for example after
            // observeEvents moved to another poll.
            if (poll.id != id) {
                return@withContext SendPollInteractionResult.Failed(
                    "Poll id mismatch"
                )
            }
            when (
                val result = service.submitInteraction(poll, optionId = selectedOption)
            ) {
                is PollSubmitResult.Success -> {
                    // Stored locally so the next observeEvents takes the Ended branch instead of
                    // launching the poll again.
                    dataStore.storePollSelectedOption(
                        id = id,
                        selectedOption = selectedOption
                    )

                    pollEvents.value = PollEvent.Poll.Ended(
                        poll = result.pollTally.copyWithSelectedOption(selectedOption)
                    )
                    SendPollInteractionResult.Success
                }

                is PollSubmitResult.AlreadyAnswered -> {
                    // A server reply of already answered is also stored, so the poll is treated as
                    // answered locally.
                    dataStore.storePollSelectedOption(
                        id = id,
                        selectedOption = selectedOption
                    )
                    // Fetch latest poll tally so user can see results
                    pollEvents.value = fetchPollTally(poll, selectedOption)?.let {
                        PollEvent.Poll.Ended(it)
                    } ?: PollEvent.Reset(null)

                    SendPollInteractionResult.AlreadyAnswered
                }

                is PollSubmitResult.Failed -> {
                    // Nothing is stored and the flow is left unchanged, so the poll stays open for
                    // another try.
                    SendPollInteractionResult.Failed(
                        result.throwable?.message ?: "Unknown error"
                    )
                }
            }
        }
    }

    // Marks the option whose text matches the selected one
    private fun Interaction.Poll.copyWithSelectedOption(
        selectedOption: String
    ): Interaction.Poll {
        // With options "Yes" and "No" and selected "No", Yes gets false and No gets true; if no
        // text matches, every option ends up unselected.
        val updatedOptions = options.map {
            it.copy(isSelected = it.text == selectedOption)
        }
        return copy(options = updatedOptions)
    }
}
