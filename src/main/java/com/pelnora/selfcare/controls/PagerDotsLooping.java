package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

/** Page dots of a looping pager whose owner sets the current dot. */
public class PagerDotsLooping extends PagerDots {

    public PagerDotsLooping(Context context) {
        super(context);
    }

    public PagerDotsLooping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
