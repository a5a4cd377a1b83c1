/*
 * Decides, on each intercepted touch, whether its single child or the nearest ancestor ViewPager2
 * should own a drag. When the child can scroll along the pager's axis, a down event blocks
 * ancestors from intercepting. Once a move passes the touch slop, the gesture goes back to the
 * ancestors if it runs across the pager's axis or if the child cannot scroll further that way.
 * onInterceptTouchEvent returns FrameLayout's default result, so the host only steers ancestors
 * through requestDisallowInterceptTouchEvent.
 */
package com.pelnora.selfcare.controls

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

class NestedScrollableHost(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX = 0.0f
    private var initialY = 0.0f

    private fun canScrollInDirection(orientation: Int, delta: Float): Boolean {
        // Negated because a positive delta moves content toward its start: delta 30 gives
        // direction -1, which asks whether the child can scroll back. 0 and 1 are ViewPager2's
        // horizontal and vertical orientations; with no child the answer is false.
        val direction = -(Math.signum(delta).toInt())
        return when (orientation) {
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun handleInterceptTouch(event: MotionEvent) {
        getParentViewPager()?.let { parent ->
            val orientation: Int = parent.orientation

            // A child that cannot scroll either way along the pager's axis leaves all events to
            // the pager.
            if (canScrollInDirection(orientation, -1f).not()
                && canScrollInDirection(orientation, 1f).not()) {
                return@let
            }

            if (event.action == MotionEvent.ACTION_DOWN) {
                initialX = event.x
                initialY = event.y
                this.parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val dx: Float = event.x - initialX
                val dy: Float = event.y - initialY

                val isVpHorizontal: Boolean = (orientation == ViewPager2.ORIENTATION_HORIZONTAL)

                // Movement along the pager's own axis is weighted at half
                val scaledDx: Float = Math.abs(dx) * if (isVpHorizontal) 0.5f else 1f
                // Example with a horizontal pager and slop 8: dx 20 and dy 12 give 10 and 12, so
                // the drag counts as cross-axis and the ancestors may intercept.
                val scaledDy: Float = Math.abs(dy) * if (isVpHorizontal) 1f else 0.5f

                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        this.parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        val direction: Float = if (isVpHorizontal) dx else dy
                        if (canScrollInDirection(orientation, direction))
                            this.parent.requestDisallowInterceptTouchEvent(true)
                        else
                            this.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    private fun getParentViewPager(): ViewPager2? {
        var v: View? = parent as? View
        // Walks up past non-pager ancestors. A null result means there is no pager, and
        // handleInterceptTouch then does nothing.
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        return v as? ViewPager2
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouch(e)
        return super.onInterceptTouchEvent(e)
    }
}
