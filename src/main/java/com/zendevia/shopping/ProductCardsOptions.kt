package com.zendevia.shopping

import android.view.View
import com.zendevia.common.dpToPx
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import android.content.Context

/*
 * Options for rendering the product cards, either the default view or a custom one
 */
sealed class ProductCardsOptions {
    /**
     * Default UI options for a product card
     * @param ctaButtonText text to show when a purchase can be made
     * @param isCtaVisible whether the CTA button is visible or not
     */
    class Default(
        val ctaButtonText: Text = Text.SHOP_NOW,
        val isCtaVisible: Boolean = true,
        val isPriceVisible: Boolean = true,
        val cornerRadius: Float? = null
    ) : ProductCardsOptions() {
        companion object {
            /**
             * Resolved once on first access and cached; throws IllegalStateException if no Context
             * is registered in GlobalDiScope by then.
             */
            val DEFAULT_CORNER_RADIUS_DP by lazy {
                val context = GlobalDiScope.provide(createKey("", Context::class.java), ParametersHolder()) as Context?
                    ?: error("No value found for type ${Context::class.java}")
                // 4 dp converted to pixels for the resolved context's screen density, e.g. 8 px at
                // density 2.0.
                4f.dpToPx(context).toFloat()
            }
        }
    }

    /**
     * Provide a view to rendered as product card
     * @param widthPx The pixel width of the view provided by customViewProvider
     * @param spaceBetweenItems The number of pixels between the width of 2 or more items
     * @param cardViewStartEndPadding The pixel padding between the view provided by customViewProvider
     * and the card that renders the view in the product card carousel
     * @param customViewProvider A provider that gives back the view to render as a product card
     */
    class Custom(
        val widthPx: Int,
        val heightPx: Int,
        val spaceBetweenItems: Int,
        val cardViewStartEndPadding: Int,
        val customViewProvider: () -> View
    ) : ProductCardsOptions()

    /**
     * Text used in the "customizable" parts of the product carousel.
     * - [ProductCardsOptions.Text.SHOP_NOW]
     * - [ProductCardsOptions.Text.BUY_NOW]
     * */
    enum class Text {
        /**
         * Language agnostic copy for shop now
         */
        SHOP_NOW,

        /**
         * Language agnostic copy for buy now
         */
        BUY_NOW
    }
}
