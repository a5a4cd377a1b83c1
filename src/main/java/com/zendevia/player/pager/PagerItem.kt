package com.zendevia.player.pager

import com.zendevia.common.feed.FeedElement

/**
 * One page of the player pager: the feed element, which kind of page shows it, and a stable id.
 */
internal data class PagerItem(
    val id: Long,
    val type: ItemType,
    val feedElement: FeedElement,
) {
    enum class ItemType {
        VIDEO,
        LIVE,
        TRAILER,
        REPLAY,
        BEFORE_AD,
        BETWEEN_AD,
    }
}
