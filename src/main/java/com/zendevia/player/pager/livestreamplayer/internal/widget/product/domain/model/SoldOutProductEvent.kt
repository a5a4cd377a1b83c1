/*
 * Defines the sold-out events for livestream products: Enabled or Disabled for a single product,
 * and a Reset that carries a full list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

sealed interface SoldOutProductEvent {
    /**
     * Because this interface is sealed, a when over SingleProduct is exhaustive with just Enabled
     * and Disabled.
     */
    sealed interface SingleProduct : SoldOutProductEvent {
        val product: LivestreamProduct

        data class Enabled(
            override val product: LivestreamProduct
        ) : SingleProduct

        data class Disabled(
            override val product: LivestreamProduct
        ) : SingleProduct
    }

    /*
    This event contains products that are sold out.
    */
    data class Reset(
        val disabledProducts: List<LivestreamProduct>
    ) : SoldOutProductEvent
}
