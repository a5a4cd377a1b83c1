/*
 * Turns each highlight product event into the one product the live view model treats as
 * highlighted, logging the event first.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.FlowCollector

internal class HighlightedProductEventCollector(
    private val viewModel: LiveViewModel
) : FlowCollector<HighlightProductEvent> {
    override suspend fun emit(value: HighlightProductEvent) {
        viewModel.logger.d("Observing highlight product event highlightedProductEvent: $value")
        // Multi-product and reset events keep only their first product, so an empty list clears
        // the highlight just as an unhighlight event does.
        viewModel.highlightedProduct = when (value) {
            is HighlightProductEvent.SingleProduct.Highlighted -> value.product
            is HighlightProductEvent.MultipleProduct.Highlighted -> value.products.firstOrNull()
            is HighlightProductEvent.Reset -> value.highlightProducts.firstOrNull()
            is HighlightProductEvent.SingleProduct.UnHighlighted,
            is HighlightProductEvent.MultipleProduct.UnHighlighted -> null
        }
    }
}
