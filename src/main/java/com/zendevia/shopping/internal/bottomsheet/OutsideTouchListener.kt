package com.zendevia.shopping.internal.bottomsheet

/**
 * What happens to the shopping bottom sheet: its states as the user drags or taps, and touches
 * outside it.
 */
internal interface OutsideTouchListener {
    fun onCollapsed() {}

    fun onDismissed() {}

    fun onExpanded() {}

    fun onSlideToExpand() {}

    fun onSlideFromExpand() {}

    fun onStateChanged(newState: Int) {}

    fun onTouchOutside() {}
}
