package com.pelnora.selfcare.controls;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Scroller the banner pagers put in place of ViewPager's own: every page change takes the same time (800 ms unless setDuration says otherwise). */
public class FixedSpeedScroller extends Scroller {
    private int durationMillis = 800;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, durationMillis);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, durationMillis);
    }
}
