/*
 * Turns live poll highlight events into PollEvent values. Initial polls and newly announced polls
 * are merged into one stream and combined with the highlight stream. Polls are gathered in a set,
 * so a later highlight can resolve any poll seen so far. Each highlight is matched against that
 * set and the locally stored selected option, and events that resolve to nothing are dropped.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.poll.LivestreamPoll
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.poll.LivestreamPollInteractResult.Failure
import com.zendevia.channelconn.poll.LivestreamPollInteractResult.Success
import com.zendevia.channelconn.poll.LivestreamPollOption
import com.zendevia.channelconn.poll.LivestreamPollTally
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.SendPollInteractionResult
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

internal class PollEventsRepositoryLiveImpl(
    private val livestreamPollDataSource: LivestreamPollDataSource,
    private val dataStore: PollInteractedDataStore
) : PollEventsRepository {

    /**
     * Gathers every poll list the merged stream delivers, and nothing here removes entries, so
     * lookups see all polls received so far.
     */
    private val polls = mutableSetOf<LivestreamPoll>()

    /**
     * Initial polls arrive as a list, and each new poll is wrapped in a one-element list so both
     * sources share one type.
     */
    private val pollsFlow: Flow<List<LivestreamPoll>> = merge(
        livestreamPollDataSource.getInitialPollsFlow(),
        livestreamPollDataSource.getNewPollFlow().map { listOf(it) }
    )

    override suspend fun observeEvents(): Flow<PollEvent> {
        // combine waits until both streams have emitted once, then re-runs whenever either side
        // emits, using the latest value of the other; a new poll therefore re-evaluates the latest
        // highlight event too.
        return combine(
            pollsFlow,
            livestreamPollDataSource.getPollHighlightEventFlow()
        ) { polls, pollHighlightEvent ->
            this@PollEventsRepositoryLiveImpl.polls.addAll(polls)

            pollHighlightEvent.toPollEvent(
                polls = this@PollEventsRepositoryLiveImpl.polls.toList()
            )
        }.filterNotNull()
    }

    override suspend fun pollInteract(
        pollId: String,
        pollOptionId: String
    ): SendPollInteractionResult {
        // The choice is stored before the network call, so it is kept even when sending fails.
        dataStore.storePollSelectedOption(pollId, pollOptionId)

        return when (val result = livestreamPollDataSource.pollInteract(pollId, pollOptionId)) {
            Success -> SendPollInteractionResult.Success
            is Failure -> SendPollInteractionResult.Failed(
                when (result) {
                    // A fixed message covers the no-connection case; any other failure passes its
                    // cause through as the message.
                    Failure.NoConnection -> "No connection"
                    is Failure.UnknownError -> result.cause
                }
            )
        }
    }

    private fun LivestreamPollHighlightEvent.toPollEvent(
        polls: List<LivestreamPoll>
    ): PollEvent? {
        // Highlight maps to launched, unhighlight to ended and reset to Reset; any other event
        // subtype yields null, which observeEvents filters out.
        return when (this) {
            is LivestreamPollHighlightEvent.SingleEvent -> when (this) {
                is LivestreamPollHighlightEvent.SingleEvent.Highlighted -> this.toPollLaunchedEvent(polls)
                is LivestreamPollHighlightEvent.SingleEvent.UnHighlighted -> this.toPollEndedEvent(polls)
            }
            is LivestreamPollHighlightEvent.ResetEvent -> this.toPollResetEvent(polls)
            else -> null
        }
    }

    private fun LivestreamPollHighlightEvent.SingleEvent.Highlighted.toPollLaunchedEvent(
        polls: List<LivestreamPoll>
    ): PollEvent {
        val selectedOption = dataStore.getPollSelectedOption(this.pollEntity.id)

        // If the highlighted entity is not a poll entity or its poll has not been received, a
        // Reset with no poll is emitted instead of a launch.
        return pollEntity
            .toPoll(polls, selectedOption)
            ?.let(PollEvent.Poll::Launched)
            ?: PollEvent.Reset(null)
    }

    private fun LivestreamPollHighlightEvent.SingleEvent.UnHighlighted.toPollEndedEvent(
        polls: List<LivestreamPoll>
    ): PollEvent.Poll.Ended? {
        val selectedOption = dataStore.getPollSelectedOption(this.pollEntity.id)

        // Unlike a launch, an unresolvable unhighlight returns null, so no event is emitted.
        return pollEntity
            .toPoll(polls, selectedOption)
            ?.let(PollEvent.Poll::Ended)
    }

    private fun LivestreamPollHighlightEvent.ResetEvent.toPollResetEvent(
        polls: List<LivestreamPoll>
    ): PollEvent.Reset {
        // A missing or unresolvable highlighted entity still produces a Reset, carrying null.
        val highlightedPoll = highlightedPollEntity
            ?.let {
                val selectedOption = dataStore.getPollSelectedOption(it.id)
                it.toPoll(polls, selectedOption)
            }
            ?.let(PollEvent.Poll::Launched)

        return PollEvent.Reset(highlightedPoll)
    }

    private fun LivestreamEntity.toPoll(
        polls: List<LivestreamPoll>,
        selectedOption: String?
    ): Interaction.Poll? {
        return if (this is LivestreamEntity.PollEntity) {
            // Non-poll entities, and poll entities whose poll has not been received yet, return
            // null.
            polls.find { it.id == this.id }?.toLivestreamPoll(
                tally = this.tally,
                selectedOption = selectedOption
            )
        } else null
    }

    private fun LivestreamPoll.toLivestreamPoll(
        tally: LivestreamPollTally?,
        selectedOption: String?
    ): Interaction.Poll {
        return Interaction.Poll(
            id = this.id,
            prompt = this.prompt,
            options = this.options.map {
                it.toLivestreamPollOption(
                    optionTallyVote = tally?.optionTally?.get(it.text) ?: this.tally.optionTally[it.text] ?: 0,
                    selected = it.text == selectedOption
                )
            },
            total = tally?.total ?: this.tally.total
        )
    }

    private fun LivestreamPollOption.toLivestreamPollOption(
        optionTallyVote: Int,
        selected: Boolean,
    ): Interaction.Poll.PollOption {
        return Interaction.Poll.PollOption(
            text = this.text,
            count = optionTallyVote,
            isSelected = selected,
        )
    }
}
