package com.zendevia.livestream

/**
 * Reports a livestream's state changes.
 */
interface LivestreamStateObservable {
    fun addLivestreamStateListener(listener: LivestreamStateListener)
}
