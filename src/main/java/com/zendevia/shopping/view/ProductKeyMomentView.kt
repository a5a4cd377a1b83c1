/*
 * Holds a dark and a light variant of a key moment layout. init shows exactly one of them, and the
 * public binding lets callers fill in the content.
 */
package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.shopping.databinding.FwShoppingKeyMomentViewBinding

internal class ProductKeyMomentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Public so callers can fill in the content of both variants directly.
     */
    val binding: FwShoppingKeyMomentViewBinding =
        FwShoppingKeyMomentViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The two visibilities are set as opposites, so after this call exactly one variant is
     * visible.
     */
    fun init(isDark: Boolean) {
        binding.keyMomentDark.isVisible = isDark
        binding.keyMomentLight.isVisible = !isDark
    }
}
