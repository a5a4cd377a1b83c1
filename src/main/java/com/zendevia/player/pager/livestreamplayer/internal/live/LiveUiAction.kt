/*
 * Lists the commands the live screen sends to its UI: starting or stopping the player, and each
 * shopping step from preparing products through updates, sold-out changes and showing the overlay
 * or details.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.feed.Livestream
import com.zendevia.common.product.Product

internal sealed class LiveUiAction {
    data class StartLivestreamPlayer(
        val livestream: Livestream,
        val startMuted: Boolean
    ) : LiveUiAction()

    object StopLivestreamPlayer : LiveUiAction()
    /**
     * PrepareShopping and ShowShoppingProductDetails are plain classes, so two instances with
     * equal products are not equal, unlike the data-class actions.
     */
    class PrepareShopping(val products: List<Product>) : LiveUiAction()
    object RequestShoppingHydration : LiveUiAction()
    data class UpdateShoppingProducts(val products: List<Product>) : LiveUiAction()
    data class ToggleProductSoldOut(
        val productInternalId: String,
        val isSoldOut: Boolean
    ) : LiveUiAction()
    object ShowShoppingOverlay : LiveUiAction()
    class ShowShoppingProductDetails(val product: Product) : LiveUiAction()
}
