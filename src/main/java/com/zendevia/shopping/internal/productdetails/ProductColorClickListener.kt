package com.zendevia.shopping.internal.productdetails

import com.zendevia.shopping.internal.productdetails.colorselector.ColorSelectorState

/**
 * Receives the colour chosen in the colour selector of a product's details.
 */
internal typealias ProductColorClickListener = (ColorSelectorState.Item) -> Unit
