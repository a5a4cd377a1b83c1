/*
 * Pairs card details with a click callback as a ProductCardItem.
 */
package com.zendevia.shopping.view.productcards

data class ProductCardItemCustom (
    val productCardDetails: ProductCardDetails,
    override val onItemClick: (productCardDetails: ProductCardDetails) -> Unit,
) : ProductCardItem {
    /**
     * Read from the wrapped details on each access.
     */
    override val productId: String
        get() = productCardDetails.productId
}
