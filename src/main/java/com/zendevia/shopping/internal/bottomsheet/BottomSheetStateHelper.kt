/*
 * Registered as a callback on a bottom sheet behavior, it forwards each state change and slide to
 * the behavior's current outside touch listener, and does nothing while no listener is set.
 */
package com.zendevia.shopping.internal.bottomsheet

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Turns the behavior's state changes and slides into calls on its outside touch listener.
 */
internal class BottomSheetStateHelper(
    private val behavior: BasicBottomSheetBehavior<*>
) : BottomSheetBehavior.BottomSheetCallback() {

    private var lastSlideOffset = 0f

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        val listener = behavior.outsideTouchListener ?: return
        listener.onStateChanged(newState)
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> listener.onExpanded()
            BottomSheetBehavior.STATE_COLLAPSED -> listener.onCollapsed()
            BottomSheetBehavior.STATE_HIDDEN -> listener.onDismissed()
            else -> Unit
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        val listener = behavior.outsideTouchListener ?: return
        // The direction comes from comparing with the previous offset: 0.4 after 0.2 reports a
        // slide to expand, 0.2 after 0.4 a slide from expand, and an equal offset reports neither.
        if (slideOffset > lastSlideOffset) listener.onSlideToExpand() else if (slideOffset < lastSlideOffset) listener.onSlideFromExpand()
        lastSlideOffset = slideOffset
    }
}
