/*
 * Analytics events that a replay page can report: clicking the highlighted product.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics

sealed interface ReplayEvent {

    object ClickedHighlightedProduct : ReplayEvent
}
