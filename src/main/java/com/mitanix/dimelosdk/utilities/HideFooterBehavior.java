/*
 * Coordinator behavior for a footer view that starts a slide-down animation when a vertical nested
 * scroll begins while the footer sits at zero translation. Only vertical nested scrolls are
 * accepted. The scrolling flag limits the animation to one start per gesture until
 * onStopNestedScroll clears it.
 */
package com.mitanix.dimelosdk.utilities;

import com.mitanix.dimelosdk.helpers.AnimationHelpers.MitanixChatAnimatorHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class HideFooterBehavior extends CoordinatorLayout.Behavior<View> {

    int scrollOffset = 0;
    boolean footerVisible = true;
    /**
     * True from the first slide-down in a gesture until the nested scroll stops.
     */
    boolean scrolling = false;

    public HideFooterBehavior(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    boolean isScrollingUp(int dy) {
        return (dy < 0);
    }

    boolean isScrollingDown(int dy) {
        return (dy > 0);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
                                  View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Hide the footer once a vertical scroll starts while it is fully shown.
        if (child.getTranslationY() == 0) footerVisible = false;
        // This test means dy is nonzero in either direction, so a pre-scroll with a dy of 0 starts
        // nothing.
        if (!scrolling && (child.getTranslationY() == 0) && (isScrollingDown(dy) ||
                isScrollingUp(dy))){
            footerVisible = true;
            scrolling = true;
            MitanixChatAnimatorHelper.slideDown(child);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                   View target){
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // Clearing the flag lets the next gesture start the animation again.
        scrolling = false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Returning false for horizontal scrolls means this behavior gets no pre-scroll calls for
        // them.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

}
