/*
 * Holds the display data for a default product card: labels, visibility flags, corner radius, a
 * click callback and a set of theme resource ids. The companion keeps two fixed resource sets, and
 * callers pick one with getThemedResources before building the item.
 */
package com.zendevia.shopping.view.productcards

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.zendevia.shopping.R

data class ProductCardItemDefault(
    override val productId: String,
    val productName: String,
    val priceLabel: String,
    val originalPriceLabel: String?,
    val productImageUrl: String?,
    val ctaLabel: String,
    val isCtaVisible: Boolean,
    val isPriceVisible: Boolean,
    override val onItemClick: (ProductCardItem) -> Unit,
    val themedResources: ThemedResources,
    val cornerRadius: Float,
): ProductCardItem {
    /**
     * Groups the resource ids the card draws with, so a theme is one object rather than five
     * fields. The annotations let lint check that drawable and color ids reach the matching
     * getters.
     */
    interface ThemedResources {
        @get:DrawableRes val backgroundDrawableRes: Int
        @get:DrawableRes val imagePlaceholderBackgroundDrawableRes: Int
        @get:ColorRes val textColorRes: Int
        @get:ColorRes val imagePlaceholderTextColor: Int
        @get:ColorRes val textOriginalPriceColorRes: Int
    }

    companion object {
        private val darkThemedResources = object : ThemedResources {
            override val backgroundDrawableRes = R.drawable.fw_shopping__shape_bg_product_card_dark
            override val textColorRes = com.zendevia.uikit.R.color.fw__gnt_white
            override val imagePlaceholderTextColor = com.zendevia.uikit.R.color.fw__gnt_off_white
            override val textOriginalPriceColorRes = R.color.fw_shopping__original_price_dark_theme
            override val imagePlaceholderBackgroundDrawableRes = R.drawable.fw_shopping__product_placeholder_background_dark_theme
        }

        private val lightThemedResources = object : ThemedResources {
            override val backgroundDrawableRes = R.drawable.fw_shopping__shape_bg_product_card_light
            override val textColorRes = com.zendevia.uikit.R.color.fw__gray
            // The light set reuses the main text color for placeholder text, while the dark set
            // uses a separate off-white.
            override val imagePlaceholderTextColor = textColorRes
            override val textOriginalPriceColorRes = R.color.fw_shopping__original_price_light_theme
            override val imagePlaceholderBackgroundDrawableRes = R.drawable.fw_shopping__product_placeholder_background_light_theme
        }

        /**
         * Returns one of two shared companion instances, so items with the same flag hold the same
         * object and no new set is made per call.
         */
        fun getThemedResources(isDarkTheme: Boolean): ThemedResources {
            return if (isDarkTheme) darkThemedResources else lightThemedResources
        }
    }
}
