/*
 * Extends ViewPager with a self-reposting runnable on the main thread that advances one page per
 * interval and wraps to the first page after the last. A touch listener pauses the chain on finger
 * down and restarts it with a full interval on up or cancel, while still passing the event to the
 * pager. A pagingEnabled flag can block user swipes without stopping automatic advances, and
 * detaching from the window stops scrolling.
 */
package com.pelnora.selfcare.vsp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.viewpager.widget.ViewPager
import com.pelnora.selfcare.controls.FixedSpeedScroller
import com.pelnora.selfcare.utils.AppLogger

class AutoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var interval = 5000
    private var autoScrolling = false
    private var touching = false

    private val scrollRunnable = object : Runnable {
        override fun run() {
            // Only scroll if not touching and autoScrolling is enabled

            if (!touching && autoScrolling) {
                val itemCount = adapter?.count ?: 0
                if (itemCount > 1) {
                    // With 3 pages, current item 2 gives next item 0.
                    val nextItem = if (currentItem + 1 < itemCount) currentItem + 1 else 0
                    setCurrentItem(nextItem, true)
                }
                // Reposts even with fewer than two pages; the chain ends only when touching is set
                // or autoScrolling is cleared, because the whole block is skipped then.
                handler.postDelayed(this, interval.toLong())
            }
        }
    }

    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When disabled the pager neither intercepts nor consumes touches, so swipes do nothing,
        // but setCurrentItem from the runnable still moves pages.
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onTouchEvent(ev)
    }

    fun setScrollDuration(duration: Int) {
        try {

            val decelerateInterpolator = PathInterpolatorCompat.create(0f, 0f, 0f, 0f)
            // Swaps ViewPager's private scroller field through reflection; if the field is missing
            // or inaccessible, the exception is logged and the default scroller stays.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val scroller = FixedSpeedScroller(context, decelerateInterpolator)
            scrollerField.set(this, scroller);
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    init {
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Finger is down, pause auto-scroll
                    if (autoScrolling) {
                        // Pauses only while auto-scroll is active, so touches on a stopped pager
                        // leave its state alone.
                        touching = true
                        handler.removeCallbacks(scrollRunnable)
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Finger is up, resume auto-scroll if it was enabled
                    if (autoScrolling) {
                        touching = false
                        startAutoScroll(interval)
                    }
                }
            }
            false // let ViewPager handle the event
        }
    }


    fun startAutoScroll(interval: Int) {
        // A non-positive interval is ignored and leaves the current state and schedule unchanged.
        if (interval > 0) {
            this.interval = interval
            autoScrolling = true
            // Removing first keeps at most one pending runnable, so repeated calls do not speed up
            // paging.
            handler.removeCallbacks(scrollRunnable) // stop existing
            handler.postDelayed(scrollRunnable, this.interval.toLong()) // schedule new
        }
    }

    fun stopAutoScroll() {
        autoScrolling = false
        handler.removeCallbacks(scrollRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }
}
