/*
 * Abstract FrameLayout base for product card views, which subclasses fill from the
 * ProductCardDetails passed to bind.
 */
package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class FwProductCardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attributeSet, defStyleAttr) {

    abstract fun bind(productCardDetails: ProductCardDetails)
}
