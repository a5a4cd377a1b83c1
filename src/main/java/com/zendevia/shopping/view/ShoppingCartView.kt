/*
 * A cart icon with a badge: callers tint the icon and show the badge whenever the cart has items.
 */
package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.shopping.databinding.FwShoppingCartViewBinding
import com.zendevia.shopping.internal.PriceRangeFormatter

internal class ShoppingCartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding: FwShoppingCartViewBinding =
        FwShoppingCartViewBinding.inflate(LayoutInflater.from(context), this)

    fun setColor(color: Int) {
        // The color is resolved against this view's context before tinting, in the same way as
        // other shopping views.
        binding.ivShoppingCart.setColorFilter(PriceRangeFormatter.resolveColor(color, context))
    }

    fun setIsEmpty(isEmpty: Boolean) {
        // The badge is hidden for an empty cart and shown otherwise.
        binding.badge.isVisible = !isEmpty
    }
}
