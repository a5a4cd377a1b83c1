/*
 * ViewPager whose swiping can be switched off and which can page vertically. In vertical mode each
 * touch event goes through swapXY before the horizontal pager logic sees it, and a
 * VerticalPageTransformer is installed.
 */
package com.velsalin.fireworklibrary.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import vf.VerticalPageTransformer
import vf.swapXY

class FireworkViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var swipeEnabled = true

    private var verticalMode = false


    // In vertical mode the touch coordinates are swapped so the horizontal pager logic handles vertical swipes
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With swipeEnabled false, both touch methods return false, so the pager neither
        // intercepts nor handles drags.
        return if(swipeEnabled) {
            if(verticalMode) {
                val swappedEvent = super.onInterceptTouchEvent(swapXY(ev))
                swapXY(ev)
                swappedEvent
            } else {
                super.onInterceptTouchEvent(ev)
            }
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if(swipeEnabled) {
            if(verticalMode) {
                super.onTouchEvent(swapXY(ev))
            } else {
                super.onTouchEvent(ev)
            }
        } else {
            false
        }
    }

    /**
     * Only the two SCROLL_AXIS constants change anything; other values are ignored.
     */
    fun setOrientation(orientation: Int) {
        when (orientation) {
            ViewPager.SCROLL_AXIS_HORIZONTAL -> {
                verticalMode = false
            }
            ViewPager.SCROLL_AXIS_VERTICAL -> {
                this.verticalMode = true
                this.setPageTransformer(true, VerticalPageTransformer())
            }
        }
    }

    /**
     * Same effect as assigning swipeEnabled directly.
     */
    fun setPagingEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }
}
