package com.zendevia.common.livestream

/**
 * A chat message of a livestream: who wrote it (name and kind of user: viewer, host, ...), what,
 * and when, in seconds from the start of the stream.
 */
data class LivestreamChatMessage(
    val id: String,
    val elapsedTime: Double,
    val username: String,
    val userType: String,
    val text: String
)
