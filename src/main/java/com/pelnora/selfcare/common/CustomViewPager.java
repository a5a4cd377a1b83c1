/*
 * A ViewPager that can disable swipe paging through swipeEnabled. When the parent does not fix its
 * height, it sizes itself to its first child's natural height.
 */
package com.pelnora.selfcare.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * When false, both touch overrides return false, so the pager neither intercepts nor consumes
     * gestures and cannot be paged by swiping.
     */
    boolean swipeEnabled = true;
    /**
     * Reused across measure passes; holds heights for up to 20 children.
     */
    private final int[] childHeights = new int[20];

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = 0;

        int mode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Without an exact height, size the pager to the first child's measured height
        if (mode == View.MeasureSpec.UNSPECIFIED || mode == View.MeasureSpec.AT_MOST) {

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {

                View child = getChildAt(i);

                // Measuring with UNSPECIFIED height makes each child report its full natural
                // height.
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

                int h = child.getMeasuredHeight();
                childHeights[i] = h;
            }

            // Only the first child's height is used. With no children, index 0 keeps its previous
            // value, which is 0 before any child was measured.
            height = childHeights[0];

            // Forcing EXACTLY makes ViewPager give every page this height.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

}
