/*
 * Coordinator behavior that keeps a view lifted above the footer view and hands nested scrolling
 * to NestedScrollHelper. Because layoutDependsOn marks the footer as a dependency,
 * CoordinatorLayout calls onDependentViewChanged whenever the footer moves or resizes.
 */
package com.mitanix.dimelosdk.utilities;

import app.media.NestedScrollHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources2.ViewIds;

public class ReactToFooterBehavior extends CoordinatorLayout.Behavior<View> {

    public ReactToFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The footer itself is excluded, so it never depends on itself.
     */
    private boolean dependsOnFooter(View child, View dependency) {
        return dependency.getId() == ViewIds.footer && child.getId() != ViewIds.footer;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnFooter(child, dependency) || super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependsOnFooter(child, dependency)) {
            // A footer of height 120 at translation 0 gives -120, which lifts the child by the
            // whole footer. At a translation of 120 or more the result is 0, so the child never
            // moves below its laid-out position.
            child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        return NestedScrollHelper.startNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        NestedScrollHelper.preScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

}
