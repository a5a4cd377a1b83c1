/*
 * A ProgressBar that swaps in library drawables for its indeterminate and horizontal modes, then,
 * when inflated with attributes, tints the indeterminate drawable from a color attribute;
 * setIndeterminateProgressColor can retint it later.
 */
package com.zendevia.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.annotation.ColorInt

import com.zendevia.uikit.R

import androidx.appcompat.content.res.AppCompatResources

internal class FwProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : ProgressBar(context, attrs) {

    init {

        indeterminateDrawable = AppCompatResources.getDrawable(context, R.drawable.fw__ic_progress_bar)
        progressDrawable = AppCompatResources.getDrawable(context, R.drawable.fw__ic_horizontal_progress_bar)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.FwProgressBar)

            val indeterminateProgressColor =
                typedArray.getColor(R.styleable.FwProgressBar_fw__indeterminate_progress_color, 0)

            // A color of 0 is read as unset, so an explicitly transparent tint from XML is skipped
            // and the drawable keeps its own colors.
            if (indeterminateProgressColor != 0) {
                setIndeterminateProgressColor(indeterminateProgressColor)
            }

            typedArray.recycle()
        }
    }

    fun setIndeterminateProgressColor(@ColorInt color: Int) {
        indeterminateDrawable.setTint(color)
    }
}
