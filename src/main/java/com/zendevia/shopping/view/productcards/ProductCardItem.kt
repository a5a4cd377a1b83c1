package com.zendevia.shopping.view.productcards

/**
 * A card of the product carousel under a video. onItemClick receives what the card kind shows:
 * the item for a default card, the details for a custom one.
 */
interface ProductCardItem {
    val productId: String
    val onItemClick: (Nothing) -> Unit
}
