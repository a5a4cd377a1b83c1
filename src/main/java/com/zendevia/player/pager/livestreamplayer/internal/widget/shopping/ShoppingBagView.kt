/*
 * A view that only inflates the shopping bag layout into itself, with no behaviour of its own.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.shopping

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewShoppingBagBinding

internal class ShoppingBagView(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    init {
        // Passing true attaches the inflated layout directly to this FrameLayout, so the binding
        // needs no reference.
        FwLivestreamPlayerViewShoppingBagBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
