/*
 * A RecyclerView that reports when the user keeps dragging past its top or bottom edge. While the
 * view is attached, a touch listener stores the raw Y at touch down. On each move or scroll event
 * it compares the new raw Y with the previous one and notifies the OverscrollListener when the
 * finger pushes toward an edge the list can no longer scroll past. The listener always returns
 * false, so normal RecyclerView scrolling still runs.
 */
package com.zendevia.shopping.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("ClickableViewAccessibility")
internal open class OverscrollRecyclerView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    interface OverscrollListener {
        fun onBottomOverscroll()

        fun onTopOverscroll()
    }

    companion object {
        private const val DIRECTION_UP = -1
        private const val DIRECTION_DOWN = 1
    }

    private var overscrollListener: OverscrollListener? = null
    // -1f means no touch down has been seen yet; a move that arrives without a down is compared
    // against it.
    private var lastY = -1f

    private val touchListener =
        View.OnTouchListener { _, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastY = event.rawY

                MotionEvent.ACTION_SCROLL, MotionEvent.ACTION_MOVE -> {
                    val eventY = event.rawY
                    // A finger moving up lowers the raw Y, which scrolls the content down: lastY
                    // 500 and eventY 480 give scrollingDown, and a list that cannot scroll further
                    // reports a bottom overscroll.
                    val scrollingDown = eventY < lastY

                    val touchingTop = eventY > lastY && !canScrollVertically(DIRECTION_UP)
                    val touchingBottom = scrollingDown && !canScrollVertically(DIRECTION_DOWN)

                    if (touchingTop) {
                        overscrollListener?.onTopOverscroll()
                    }

                    if (touchingBottom) {
                        overscrollListener?.onBottomOverscroll()
                    }

                    // Updated on every event, so each move is compared with the previous one and
                    // callbacks repeat for as long as the drag continues at the edge.
                    lastY = eventY
                }
            }
            false
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is installed only while attached and removed on detach.
        setOnTouchListener(touchListener)
    }

    override fun onDetachedFromWindow() {
        setOnTouchListener(null)
        super.onDetachedFromWindow()
    }

    fun removeOverScrollListener() {
        overscrollListener = null
    }

    fun setOverScrollListener(listener: OverscrollListener) {
        overscrollListener = listener
    }
}
