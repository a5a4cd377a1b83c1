/*
 * Lets callers turn swiping off: while the flag is off, both touch hooks return false without
 * reaching ViewPager, so drags pass through to other views. setPagingEnabled and setSwipeLocked
 * write the same flag with opposite sense.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The banner carousels' pager: swiping can be turned off (one banner, or while a video plays). */
public class BannersViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public BannersViewPager(Context context) {
        super(context);
    }

    public BannersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setSwipeLocked(boolean locked) {
        this.pagingEnabled = !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit evaluation means ViewPager never sees the event while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
