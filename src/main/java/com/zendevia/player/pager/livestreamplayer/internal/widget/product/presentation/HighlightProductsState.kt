/*
 * Holds the distinct highlighted items to show, and defaults to none.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

internal data class HighlightProductsState(val highlightedItems: Set<HighlightedItem> = emptySet())
