/*
 * Holds the text of a single poll option.
 */
package com.zendevia.channelconn.poll

public data class LivestreamPollOption(val text: String)
