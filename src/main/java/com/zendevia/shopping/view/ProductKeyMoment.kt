/*
 * Pairs a product with the action to run when it is clicked.
 */
package com.zendevia.shopping.view

import com.zendevia.common.product.Product

data class ProductKeyMoment(
    val product: Product,
    val onClicked: () -> Unit,
)
