/*
 * Extends the material bottom sheet behavior with a public flag that, once set, makes it consume
 * the rest of a gesture. It also holds a state helper built around this behavior.
 */
package com.zendevia.shopping.internal.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behavior that reports touches outside the sheet to a listener.
 */
internal class BasicBottomSheetBehavior<V : View> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
) : BottomSheetBehavior<V>(context, attrs) {
    @JvmField
    val stateHelper = BottomSheetStateHelper(this)

    @JvmField
    var touchIntercepted = false

    @JvmField
    var outsideTouchListener: OutsideTouchListener? = null

    final override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        // A down press outside the sheet only notifies the listener; the event still goes on to
        // the default handling below.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())) {
                outsideTouchListener?.onTouchOutside()
            }
        }
        // The flag is cleared on the gesture's last event before the return, so that event itself
        // falls through to the default handling.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            touchIntercepted = false
        }
        // While a gesture is intercepted, keep consuming it; otherwise use the default handling
        return if (touchIntercepted) true else {
            super.onInterceptTouchEvent(parent, child, event)
        }
    }

    companion object {
        const val DEFAULT_FLAG = ViewCompat.SCROLL_AXIS_NONE
    }
}
