/*
 * A plain value that pairs a question's identifier with its prompt text.
 */
package com.zendevia.channelconn.question

data class LivestreamQuestion(
   val id: String,
   val prompt: String
)
