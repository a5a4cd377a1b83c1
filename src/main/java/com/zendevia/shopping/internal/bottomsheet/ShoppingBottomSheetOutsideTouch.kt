package com.zendevia.shopping.internal.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The sheet's own reaction to its behavior: shown and dismissed go on to the sheet's listener, a
 * tap outside hides the sheet.
 */
internal class ShoppingBottomSheetOutsideTouch(
    private val bottomSheet: ShoppingBottomSheet
) : OutsideTouchListener {

    override fun onCollapsed() = Unit

    override fun onDismissed() {
        bottomSheet.listener?.onDismissed()
    }

    override fun onExpanded() {
        bottomSheet.listener?.onExpanded()
    }

    override fun onSlideToExpand() = Unit

    override fun onSlideFromExpand() = Unit

    override fun onStateChanged(newState: Int) = Unit

    override fun onTouchOutside() {
        bottomSheet.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
