/*
 * Data that one product card shows; the image URL and both prices may be null.
 */
package com.zendevia.shopping.view.productcards

data class ProductCardDetails(
    val productId: String,
    val unitId: String,
    val units: List<UnitDetails>,
    val productImageUrl: String?,
    val productTitle: String,
    val price: Price?,
    val originalPrice: Price?,
    val description: String,
    val isAvailable: Boolean
)
