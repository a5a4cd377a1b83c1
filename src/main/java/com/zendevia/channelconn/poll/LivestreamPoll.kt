/*
 * Groups a poll's id, prompt, option list and tally into one value.
 */
package com.zendevia.channelconn.poll

public data class LivestreamPoll(
    val id: String,
    val prompt: String,
    val options: List<LivestreamPollOption>,
    val tally: LivestreamPollTally
)
