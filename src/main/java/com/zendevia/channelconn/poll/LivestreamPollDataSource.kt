package com.zendevia.channelconn.poll

import kotlinx.coroutines.flow.Flow

/**
 * The polls of a livestream channel: those present on joining, new ones, which one is shown, and
 * a vote.
 */
interface LivestreamPollDataSource {
    fun getInitialPollsFlow(): Flow<List<LivestreamPoll>>

    fun getNewPollFlow(): Flow<LivestreamPoll>

    fun getPollHighlightEventFlow(): Flow<LivestreamPollHighlightEvent>

    suspend fun pollInteract(pollId: String, optionId: String): LivestreamPollInteractResult
}
