/*
 * Arranges children left to right and wraps to a new row when the next child would pass the
 * available width, with gutterSpace between children and between rows. onMeasure measures each
 * visible child, counts the rows and stores the tallest child height in lineHeight. onLayout then
 * uses that lineHeight for every row, so it relies on a measure pass having run first.
 */
package com.pelnora.selfcare.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.pelnora.selfcare.R

class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var gutterSpace = context.resources.getDimensionPixelSize(R.dimen.gutterSpace)

    var lineHeight = 0
    /**
     * Assigning here does not call requestLayout, unlike setGutterSpace.
     */
    var gutter_space: Int
        set(value) {
            gutterSpace = value
        }
        get() = gutterSpace

    fun setGutterSpace(space: Int) {
        gutterSpace = space
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val widthSize = r - l
        val childCount = childCount
        var linePosition = paddingLeft
        var yStartPos = paddingTop

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child.visibility == View.GONE) {
                continue
            }

            val h = child.measuredHeight
            val w = child.measuredWidth


            if (linePosition + w > widthSize) {
                linePosition = paddingLeft
                // Rows advance by the single lineHeight from onMeasure, so a shorter child sits at
                // the top of a row as tall as the tallest child.
                yStartPos += lineHeight + gutterSpace
            }

            child.layout(linePosition, yStartPos, linePosition + w, yStartPos + h)
            linePosition += w + gutterSpace
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        val childCount = childCount
        var lw = paddingLeft
        var lh = paddingTop
        var rows = 1

        var biggestHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child.visibility == View.GONE) {
                continue
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val h = Math.max(biggestHeight, child.measuredHeight)
            biggestHeight = h
            val w = child.measuredWidth


            // Example: widthSize 300, gutter 10, zero padding and three children 100 wide: lw goes
            // 0, 110, 220, and since 220 + 100 > 300 the third child starts row 2.
            if (lw + w > widthSize) {
                lw = paddingLeft
                lh += gutterSpace
                rows++
            }
            lw += w + gutterSpace
        }

        lineHeight = biggestHeight
        // The reported width leaves out horizontal padding; the height is paddingTop, plus one
        // gutter per wrap, plus lineHeight for every row.
        setMeasuredDimension(widthSize, lh + lineHeight * rows)
    }
}
