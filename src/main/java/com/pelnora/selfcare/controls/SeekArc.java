/*
 * Each setter stores its value and invalidates, and onDraw works out the stroke and the oval from
 * the current size on every pass, so the ring follows any resize. The secondary ring is drawn
 * first and the primary arc over it.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing how much of a quota is left: the whole ring in the secondary colour, the part
 * progress/max of it in the primary colour, starting at the top.
 */
public class SeekArc extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private long max = 100;
    private long progress = 0;
    private int primaryColor = 0xFF000000;
    private int secondaryColor = 0xFFDDDDDD;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
        invalidate();
    }

    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, but never under 2 px; a 120 x 96 view gives
        // 96 / 12 = 8.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(secondaryColor);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(primaryColor);
        // The share is clamped to 0..1, and a max of 0 or less draws no primary arc; progress 30
        // of max 120 gives 0.25, a 90-degree sweep from -90 (the top) going clockwise.
        float part = max <= 0 ? 0 : Math.min(1f, Math.max(0f, (float) progress / max));
        canvas.drawArc(bounds, -90, 360 * part, false, paint);
    }
}
