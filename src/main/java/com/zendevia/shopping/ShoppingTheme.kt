package com.zendevia.shopping

/**
 * Colours of the shopping views: light text on dark cards, or dark text on light cards.
 */
enum class ShoppingTheme {
    DARK,
    LIGHT
}
