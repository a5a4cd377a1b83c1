package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

/** The loading indicator of the newer screens; same turning arc. */
public class AVLoadingIndicatorViewPro extends AVLoadingIndicatorView {

    public AVLoadingIndicatorViewPro(Context context) {
        super(context);
    }

    public AVLoadingIndicatorViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
