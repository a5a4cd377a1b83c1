package com.zendevia.shopping.internal.productdetails.colorselector

import androidx.annotation.ColorRes

/**
 * What the colour selector shows: its label colour, the chosen colour's name and colour, and one
 * item per colour of the product.
 */
internal data class ColorSelectorState(
    @ColorRes val labelColor: Int,
    val valueText: String,
    @ColorRes val valueColorRes: Int,
    val items: List<Item>
) {
    /**
     * A colour: the unit that has it, its picture, and whether it is chosen and available.
     */
    data class Item(
        val unitId: String,
        val value: String,
        val imageUrl: String?,
        val isSelected: Boolean,
        val isAvailable: Boolean
    )
}
