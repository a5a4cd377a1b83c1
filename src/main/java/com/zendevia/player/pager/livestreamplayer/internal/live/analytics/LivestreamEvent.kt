/*
 * Analytics events that a live page can report: sending a chat or heart, clicking the highlighted
 * product, and starting active watch.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.analytics

sealed interface LivestreamEvent {

    object SendChat : LivestreamEvent

    object SendHeart : LivestreamEvent

    object ClickedHighlightedProduct : LivestreamEvent

    object StartActiveWatch : LivestreamEvent
}
