package com.pelnora.selfcare.controls.passcodeview;

import android.content.Context;
import android.util.AttributeSet;

/** The app's name for the masked PIN field of alimuzaffar's PinEntryEditText, which does the work. */
public class PinEntryEditText extends com.alimuzaffar.lib.pin.PinEntryEditText {

    public PinEntryEditText(Context context) {
        super(context);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
