package com.zendevia.videofeed.internal.decoration

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a horizontal feed's swipes from being taken by a vertically scrolling parent: while a
 * touch moves more sideways than up or down, the parents may not intercept it.
 */
internal class FeedItemTouchListener(private val recyclerView: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {
    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val sideways = Math.abs(e.x - startX) > Math.abs(e.y - startY)
                recyclerView.parent?.requestDisallowInterceptTouchEvent(sideways)
            }
        }
        return false
    }
}
