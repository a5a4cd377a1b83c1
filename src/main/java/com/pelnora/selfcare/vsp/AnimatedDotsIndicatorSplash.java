package com.pelnora.selfcare.vsp;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnora.selfcare.dotsindicator.AnimatedDotsIndicator;

/** The splash pages' dot row: one dot per page, the current page's dot enlarged. */
public class AnimatedDotsIndicatorSplash extends AnimatedDotsIndicator {

    public AnimatedDotsIndicatorSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int count) {
        setDotCount(count, 0);
    }

    public void setCurrentPosition(int position) {
        selectDot(position, 0);
    }
}
