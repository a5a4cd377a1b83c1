/*
 * Auto-complete text field that hides itself from the platform autofill service by reporting no
 * autofill type, while keeping both standard inflation constructors.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attributeSet, int defStyleAttrs) {
        super(context, attributeSet, defStyleAttrs);
        initAttributes(context, attributeSet);
    }

    /**
     * Returning AUTOFILL_TYPE_NONE tells the autofill framework this view holds no value it can
     * fill, so saved suggestions are not offered here.
     */
    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }

    public void initAttributes(Context context, AttributeSet attributeSet) {
    }

}
