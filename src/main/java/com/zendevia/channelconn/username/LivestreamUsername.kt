package com.zendevia.channelconn.username

/**
 * Represents the username of a livestream viewer.
 */
data class LivestreamUsername(val username: String)
