/*
 * Draws a six-digit code field itself: the width inside the padding is cut into six equal slots,
 * each gets a short underline, and the digit typed for that slot is centred above it on the
 * field's baseline. Input is limited to numbers and to six characters, so the text never has more
 * digits than there are slots.
 */
package com.pelnora.selfcare.controls.otp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Field for a one-time code: the digits sit over a line each. */
public class OtpView extends AppCompatEditText {

    private static final int DIGITS = 6;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 600 px field with no padding gives 100 px slots; each line spans the middle 70% of its
        // slot, from 15 to 85 px into it.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DIGITS;
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        // super.onDraw is not called, so the text shows only through these per-slot draws, in the
        // current text colour.
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        CharSequence text = getText();
        for (int i = 0; i < DIGITS; i++) {
            float x = getPaddingLeft() + width * i;
            canvas.drawLine(x + width * 0.15f, y, x + width * 0.85f, y, linePaint);
            if (i < text.length()) {
                float digit = textPaint.measureText(text, i, i + 1);
                canvas.drawText(text, i, i + 1, x + (width - digit) / 2, getBaseline(), textPaint);
            }
        }
    }
}
