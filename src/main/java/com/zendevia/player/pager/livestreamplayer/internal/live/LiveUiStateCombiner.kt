/*
 * Makes turning a view model state and a product list into live UI state callable.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.product.Product

internal class LiveUiStateCombiner {
    suspend operator fun invoke(state: LiveViewModel.State, productList: List<Product>) = state.toLiveUiState(productList)
}
