package com.zendevia.shopping

/**
 * Options for the Product Details view
 * @property linkButtonOptions options for the link button (a link to the product details)
 * @property shoppingCtaButtonOptions options for the shopping cta button
 */
class ProductDetailsOptions(
    val linkButtonOptions: LinkButtonOptions = LinkButtonOptions(),
    val shoppingCtaButtonOptions: ShoppingCtaButtonOptions = ShoppingCtaButtonOptions()
)
