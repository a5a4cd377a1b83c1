/*
 * A call-to-action button with a loader and a dim overlay, driven entirely by UiState snapshots.
 * bind applies a state to the views: loader and overlay visibility, the label chosen from the text
 * option, the enabled flag and the loader tint. Taps on the inner button pass through a
 * single-click guard and go to the listener last given to setOnClickListener. The UiState
 * factories build the disabled, enabled and loading states.
 */
package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import com.zendevia.shopping.R
import com.zendevia.shopping.ShoppingCtaButtonOptions
import com.zendevia.shopping.databinding.FwShoppingBtnCtaButtonBinding
import com.zendevia.utility.setOnSingleClick

internal class ShoppingCtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding: FwShoppingBtnCtaButtonBinding =
        FwShoppingBtnCtaButtonBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds the listener given to setOnClickListener; while it is null, taps on the inner button
     * do nothing.
     */
    private var clickListener: OnClickListener? = null

    init {
        // The listener is read at tap time, so one set after construction still receives taps.
        binding.button.setOnSingleClick {
            clickListener?.onClick(it)
        }
    }

    fun bind(state: UiState) {
        binding.loader.isVisible = state.isLoaderVisible
        binding.dimOverlay.isVisible = state.isDimOverlayVisible
        binding.button.text =
            when (state.text) {
                ShoppingCtaButtonOptions.Text.ADD_TO_CART -> context.getString(R.string.fw_shopping__add_to_cart)
                ShoppingCtaButtonOptions.Text.SHOP_NOW -> context.getString(R.string.fw_shopping__shop_now)
                // NONE gives an empty label, which the loading state uses so only the loader
                // shows.
                ShoppingCtaButtonOptions.Text.NONE -> ""
            }
        // A disabled button still shows its label; only clicks are blocked.
        binding.button.isEnabled = state.isClickAllowed
        binding.loader.setIndeterminateProgressColor(state.loaderColor)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The super call also registers the listener on the outer frame, in addition to storing it
        // for the inner button.
        super.setOnClickListener(l)
        clickListener = l
    }

    data class UiState(
        val text: ShoppingCtaButtonOptions.Text = ShoppingCtaButtonOptions.Text.ADD_TO_CART,
        val isLoaderVisible: Boolean = false,
        val isDimOverlayVisible: Boolean = false,
        val isClickAllowed: Boolean = false,
        @ColorInt val loaderColor: Int,
    ) {
        companion object {
            /**
             * Dims the button and leaves clicks blocked, because isClickAllowed keeps its false
             * default.
             */
            fun disabled(
                text: ShoppingCtaButtonOptions.Text,
                @ColorInt loaderColor: Int,
            ) = UiState(
                text = text,
                isLoaderVisible = false,
                isDimOverlayVisible = true,
                loaderColor = loaderColor,
            )

            /**
             * No overlay and clicks allowed; the label stays visible.
             */
            fun enabled(
                text: ShoppingCtaButtonOptions.Text,
                @ColorInt loaderColor: Int,
            ) = UiState(
                text = text,
                isLoaderVisible = false,
                isClickAllowed = true,
                loaderColor = loaderColor,
            )

            /**
             * Hides the label and shows the loader; clicks stay blocked and the overlay stays
             * hidden through their defaults.
             */
            fun loading(
                @ColorInt loaderColor: Int,
            ) = UiState(
                text = ShoppingCtaButtonOptions.Text.NONE,
                isLoaderVisible = true,
                loaderColor = loaderColor,
            )
        }
    }
}
