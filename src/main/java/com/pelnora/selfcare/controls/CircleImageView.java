package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

/** The app's name for the round image view of de.hdodenhof's CircleImageView, which does the work. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
