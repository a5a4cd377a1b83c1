package com.zendevia.videofeed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zendevia.utility.getApplicationInfoCompat

@SuppressLint("Recycle")
internal open class FireworkRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    /**
     * Reads the manifest meta-data flag that enables the extra layout pass in [requestLayout].
     */
    private fun getRequestedLayoutEnable() =
        context.applicationContext.getApplicationInfoCompat(PackageManager.GET_META_DATA)
            .metaData
            ?.get("Firework:RecyclerViewRequestLayoutEnable") as Boolean? ?: false

    private var lastCenteredView: View? = null
    private var requestedLayoutEnable = getRequestedLayoutEnable()

    /**
     * Signed distance from the view's horizontal center to this list's center; for a width of
     * 1000, a view at x 600 that is 200 wide gives 700 - 500 = 200.
     */
    private fun getXOffsetFromCenter(view: View): Int {
        val offset = width / 2
        return (view.x + view.width / 2 - offset).toInt()
    }

    /**
     * Same as the horizontal offset, but measured along the height.
     */
    private fun getYOffsetFromCenter(view: View): Int {
        val offset = height / 2
        return (view.y + view.height / 2 - offset).toInt()
    }

    // When enabled, runs one extra layout pass right after a layout request; the flag blocks
    // further passes until the posted one has run.
    @SuppressLint("WrongCall")
    override fun requestLayout() {
        super.requestLayout()
        if (requestedLayoutEnable) {
            requestedLayoutEnable = false
            post {
                requestedLayoutEnable = true
                // Runs layout and onLayout again with the current bounds, one extra pass per batch
                // of requests.
                layout(left, top, right, bottom)
                onLayout(false, left, top, right, bottom)
            }
        }
    }

    /**
     * Smoothly scrolls so that the given view ends up in the center; does nothing if that view
     * was the last one centered.
     */
    fun smoothScrollToViewToCenter(
        view: View,
    ) {
        // Repeat calls for the same view are ignored, so a later scroll away and back to it will
        // not center it again.
        if (lastCenteredView == view) return
        lastCenteredView = view
        // Grid layouts scroll on both axes; any other layout manager does nothing.
        layoutManager?.let { layout ->
            when (layout) {
                is GridLayoutManager -> smoothScrollBy(getXOffsetFromCenter(view), getYOffsetFromCenter(view))
                is LinearLayoutManager -> when (layout.orientation) {
                    HORIZONTAL -> smoothScrollBy(getXOffsetFromCenter(view), 0)
                    else -> smoothScrollBy(0, getYOffsetFromCenter(view)) // VERTICAL
                }
            }
        }
    }
}
