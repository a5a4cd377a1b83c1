package com.zendevia.channelconn

import com.zendevia.channelconn.poll.LivestreamPollTally

/**
 * Something a livestream's host highlights or enables: a product, a poll (with its tally when the
 * poll has ended) or a question, by id.
 */
sealed interface LivestreamEntity {
    val id: String

    data class ProductEntity(override val id: String) : LivestreamEntity

    data class PollEntity(override val id: String, val tally: LivestreamPollTally? = null) : LivestreamEntity

    data class QuestionEntity(override val id: String) : LivestreamEntity
}
