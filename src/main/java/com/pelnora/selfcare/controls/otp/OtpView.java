package com.pelnora.selfcare.controls.otp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Code field drawn as one cell per digit (six by default): each digit sits above its own line, in
 * the line colour set with setLineColor. It is an EditText, so its text is the code typed so far.
 */
public class OtpView extends AppCompatEditText {
    private static final int CELLS = 6;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CELLS)});
        setCursorVisible(false);
        setBackground(null);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cell = width / (float) CELLS;
        float gap = cell * 0.15f;
        float baseline = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText() == null ? "" : getText();
        for (int i = 0; i < CELLS; i++) {
            float left = getPaddingLeft() + i * cell + gap;
            float right = getPaddingLeft() + (i + 1) * cell - gap;
            canvas.drawLine(left, baseline, right, baseline, linePaint);
            if (i < text.length()) {
                canvas.drawText(String.valueOf(text.charAt(i)), (left + right) / 2, baseline - gap, textPaint);
            }
        }
    }
}
