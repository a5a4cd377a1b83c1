package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

/**
 * Sets of these items hold one entry per product id.
 */
internal data class HighlightedItem(
    val id: String,
    val url: String?,
    val onClick: () -> Unit,
) {

    // Items are identified by id only; url and click handler are ignored.
    override fun equals(other: Any?): Boolean {
        if (other is HighlightedItem) {
            return other.id == id
        }
        return false
    }

    override fun hashCode(): Int = id.hashCode()
}
