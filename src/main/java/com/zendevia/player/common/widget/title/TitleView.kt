/*
 * Wraps an inflated title layout in a FrameLayout and provides setTitle to change its text.
 */
package com.zendevia.player.common.widget.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewTitleBinding

class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflating with attachToRoot true adds the layout as this view's child.
     */
    private val binding: FwPlayerCommonViewTitleBinding = FwPlayerCommonViewTitleBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Replaces any title set earlier.
     */
    fun setTitle(title: String) {
        binding.title.text = title
    }
}
