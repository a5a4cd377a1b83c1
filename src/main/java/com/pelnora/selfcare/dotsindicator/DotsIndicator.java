package com.pelnora.selfcare.dotsindicator;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnora.selfcare.controls.PagerDots;

/** The dots under a pager (DotsPagerBinding, IndicatorBinding): PagerDots, which follows the pager it is given. */
public class DotsIndicator extends PagerDots {

    public DotsIndicator(Context context) {
        super(context);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
