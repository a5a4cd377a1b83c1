package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** PagerDots in the dark style: black current dot on grey. */
public class PagerDotsNew extends PagerDots {

    public PagerDotsNew(Context context) {
        this(context, null);
    }

    public PagerDotsNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillColor(Color.BLACK);
        setPageColor(Color.LTGRAY);
    }
}
