/*
 * Defines the events that highlight or un-highlight livestream products. There are variants for
 * one product and for several products, plus a Reset that carries the full list of highlighted
 * products.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

sealed interface HighlightProductEvent {

    /**
     * Both cases expose product, so code that handles a SingleProduct can read it without matching
     * the subtype.
     */
    sealed interface SingleProduct : HighlightProductEvent {
        val product: LivestreamProduct

        data class Highlighted(
            override val product: LivestreamProduct
        ) : SingleProduct

        data class UnHighlighted(
            override val product: LivestreamProduct
        ) : SingleProduct
    }

    sealed interface MultipleProduct : HighlightProductEvent {
        val products: List<LivestreamProduct>

        data class Highlighted(
            override val products: List<LivestreamProduct>
        ) : MultipleProduct

        data class UnHighlighted(
            override val products: List<LivestreamProduct>
        ) : MultipleProduct
    }

    data class Reset(
        val highlightProducts: List<LivestreamProduct>
    ) : HighlightProductEvent

}
