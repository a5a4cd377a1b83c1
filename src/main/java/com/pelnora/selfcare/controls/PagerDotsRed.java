package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Page dots in red that follow their pager's page changes themselves (VIP content banners). */
public class PagerDotsRed extends PagerDotsNew {

    public PagerDotsRed(Context context) {
        this(context, null);
    }

    public PagerDotsRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillColor(Color.RED);
    }
}
