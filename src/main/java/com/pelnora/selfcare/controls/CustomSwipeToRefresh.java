package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * <h2>CustomSwipeToRefresh</h2>
 * <p>Swipe refresh layout that leaves horizontal drags to its children.</p>
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    /**
     * Sharing the system touch slop means a horizontal drag counts only after the same distance
     * the platform uses to tell a drag from a tap.
     */
    private final int touchSlop;
    private float startX;
    private boolean scrolling;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the start point and the horizontal drag flag.
                startX = ev.getX();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // in the beginning of a move, this distance is usually not large enough to exceed the touch slop, so won't return
                float dx = Math.abs(ev.getX() - startX);
                // Only the horizontal distance is checked; once the flag is set the rest of the
                // gesture stays with the children, even if it turns vertical.
                if (scrolling || dx > touchSlop) {
                    // once a horizontal drag is detected, stop intercepting so the touch events go on to the children
                    scrolling = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
