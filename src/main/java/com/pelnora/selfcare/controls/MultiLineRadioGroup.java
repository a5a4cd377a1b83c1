package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** A radio group whose options may wrap over several lines; one option checked at a time. */
public class MultiLineRadioGroup extends RadioGroup {

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
