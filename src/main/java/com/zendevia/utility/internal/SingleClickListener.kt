package com.zendevia.utility.internal

import android.os.SystemClock
import android.view.View

/**
 * A click listener that lets through one click and drops the clicks that follow within a short
 * interval, so a double tap does not run an action twice.
 */
internal abstract class SingleClickListener(private val intervalMillis: Long = 500L) : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < intervalMillis) return
        lastClickTime = now
        onSingleClick(view)
    }
}
