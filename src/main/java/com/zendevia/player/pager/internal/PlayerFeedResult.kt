/*
 * Outcome of loading player elements: success, or an empty-feed error.
 */
package com.zendevia.player.pager.internal

internal interface PlayerFeedResult {
    sealed interface Error : PlayerFeedResult {
        data class EmptyFeed(val e: Exception? = null) : Error
    }

    object Success : PlayerFeedResult
}
