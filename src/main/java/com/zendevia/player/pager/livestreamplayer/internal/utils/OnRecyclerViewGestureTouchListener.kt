/*
 * Lets a RecyclerView report upward scroll gestures and single taps to a subclass, and can also
 * swallow scroll gestures. Each intercepted touch event goes to a GestureDetectorCompat whose
 * listener calls the abstract callbacks. The listener's return value decides whether the
 * RecyclerView takes the gesture away from its item views.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

internal abstract class OnRecyclerViewGestureTouchListener(context: Context) : RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector = GestureDetectorCompat(context, RecyclerViewGestureListener())
    private var enableScroll = true

    abstract fun onScrollUp()
    abstract fun onSingleTap()

    fun enableVerticalScroll(enable: Boolean) {
        enableScroll = enable
    }

    inner class RecyclerViewGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is the previous Y minus the current Y, so it is negative when the pointer
            // moved toward the bottom of the screen.
            if (distanceY < 0) {
                onScrollUp()
            }

            // Intercept the gesture while vertical scrolling is disabled
            return !enableScroll
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }
    }

    /**
     * Returning true intercepts the gesture, so a confirmed single tap, or a scroll while
     * scrolling is disabled, is kept from the item views.
     */
    final override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(e)
    }
}
