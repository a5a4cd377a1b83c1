package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** PagerDots in the brand style: red current dot on grey. */
public class PagerDotsRed extends PagerDots {

    public PagerDotsRed(Context context) {
        this(context, null);
    }

    public PagerDotsRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillColor(Color.rgb(0xE3, 0x06, 0x13));
        setPageColor(Color.LTGRAY);
    }
}
