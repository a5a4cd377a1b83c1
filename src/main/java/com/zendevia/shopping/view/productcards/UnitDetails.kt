package com.zendevia.shopping.view.productcards

/**
 * One unit (variant) of a product, as a custom product card receives it.
 */
data class UnitDetails(
    val unitId: String,
    val name: String?,
    val price: Price?,
    val url: String
)
