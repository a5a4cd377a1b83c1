package com.zendevia.uikit.util

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A linear layout whose top edge fades out, so content such as a chat list scrolls away softly.
 */
open class FadingEdgeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        isVerticalFadingEdgeEnabled = true
        setFadingEdgeLength((FADING_EDGE_DP * resources.displayMetrics.density).toInt())
    }

    override fun getTopFadingEdgeStrength(): Float = 1f

    override fun getBottomFadingEdgeStrength(): Float = 0f

    private companion object {
        const val FADING_EDGE_DP = 24
    }
}
