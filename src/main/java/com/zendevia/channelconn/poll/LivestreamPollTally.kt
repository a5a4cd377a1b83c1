/*
 * Pairs String-keyed counts with a total that is stored separately, not summed here.
 */
package com.zendevia.channelconn.poll

public data class LivestreamPollTally(
    val optionTally: Map<String, Int>,
    val total: Int
)
