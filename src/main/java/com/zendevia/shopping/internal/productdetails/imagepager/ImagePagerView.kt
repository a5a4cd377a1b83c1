/*
 * Inflates an image pager layout into this frame and lets callers jump the pager to a given index;
 * defaultPosition gives 0 as the starting index.
 */
package com.zendevia.shopping.internal.productdetails.imagepager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.shopping.databinding.FwShoppingImagePagerViewBinding

internal class ImagePagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding: FwShoppingImagePagerViewBinding =
        FwShoppingImagePagerViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setCurrentPosition(position: Int) {
        // The position is passed through unchanged, so callers must keep it within the pager's
        // item count.
        binding.rvImagePager.setCurrentItem(position)
    }

    companion object {
        const val defaultPosition = 0
    }
}
