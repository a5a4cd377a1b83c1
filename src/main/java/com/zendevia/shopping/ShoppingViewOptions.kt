/*
 * Bundles the shopping view's theme, product card and product detail options, all defaulted.
 */
package com.zendevia.shopping

class ShoppingViewOptions(
    val theme: ShoppingTheme = ShoppingTheme.DARK,
    val productCardsOptions: ProductCardsOptions = ProductCardsOptions.Default(),
    val productDetailsOptions: ProductDetailsOptions = ProductDetailsOptions(),
)
