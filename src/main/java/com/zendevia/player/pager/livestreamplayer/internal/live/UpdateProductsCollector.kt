/*
 * Stores each updated product list in the view model and sends it to the UI as a shopping products
 * update.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateProductsCollector(
    private val viewModel: LiveViewModel
) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        viewModel.logger.d("${viewModel.livestream.elementId} - Received livestream update products changes - products: $value")
        viewModel.products.value = value
        // A prepare shopping action is sent first only when the livestream's own product list is
        // empty.
        val isPrepareShoppingCompleteAction = viewModel.livestream.products.isEmpty()
        if (isPrepareShoppingCompleteAction) {
            viewModel.sendUiAction(LiveUiAction.PrepareShopping(products = value))
        }
        viewModel.sendUiAction(LiveUiAction.UpdateShoppingProducts(products = value))
    }
}
