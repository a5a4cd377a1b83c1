package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The banner carousels' pager: a ViewPager whose swiping can be switched off while the banners scroll themselves. */
public class BannersViewPager extends ViewPager {
    private boolean swipeLocked = false;

    public BannersViewPager(Context context) {
        super(context);
    }

    public BannersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
    }

    public void setPagingEnabled(boolean enabled) {
        setSwipeLocked(!enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }
}
