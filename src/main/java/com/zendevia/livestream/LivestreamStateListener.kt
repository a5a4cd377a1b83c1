package com.zendevia.livestream

/**
 * Receives the streaming or paused state of a livestream.
 */
interface LivestreamStateListener {
    fun onLivestreamEvent(state: LivestreamState, livestreamId: String)
}
