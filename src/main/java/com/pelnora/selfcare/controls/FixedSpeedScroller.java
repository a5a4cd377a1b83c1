package com.pelnora.selfcare.controls;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Put in place of a ViewPager's scroller so that every page change takes the same time. */
public class FixedSpeedScroller extends Scroller {

    private int duration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
