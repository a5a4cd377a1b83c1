/*
 * Draws a splash animation on a white background: a red centre circle and a red orbiting circle
 * whose radii trade one pixel per frame, with a percentage label drawn in the middle. All of its
 * state is kept in fields, and each onDraw call moves it one step forward, so the pace depends on
 * how often the view is redrawn. After each half-cycle, drawCompletion holds the circles still for
 * a stretch of angle, and getPercentage picks the next label. Once the angle passes 187, only the
 * background is painted.
 */
package com.pelnora.selfcare.controls;

import app.core.TypefaceCache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PelnoraSplashAnimView extends FrameLayout {

    /**
     * The centre radius shrinks from 80 to 40 and grows back. The orbit radius moves the opposite
     * way, so the two always sum to 120.
     */
    private float circleRadius = 80f;
    private float clearRadius = -1 * 10f;
    private float orbitRadius = 40F;
    /**
     * This is in radians, and it is passed straight to cos and sin. At 0.028 per frame it takes
     * about 227 animating frames to reach the cut-off of 187.
     */
    private float angle = 180.65f;
    private float targetAngle = 0f;

    private final int backgroundColor = Color.parseColor("#FFFFFF");

    private Paint clearPaint, circlePaint, orbitPaint, textPaint;
    private Rect textBounds;


    private boolean expanding = false;
    private boolean firstFrame = true;
    private boolean animating = false;
    private int phase = 0; // 0: shrinking, 1: growing
    /**
     * Redraws every 5 ms while the view is attached; once it is detached, the next redraw waits in
     * the view's own queue until the view is attached again.
     */
    Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate(); // triggers onDraw
            postDelayed(this, 5);
        }
    };
    /**
     * While this is true, drawCompletion freezes both radii and only the angle keeps moving.
     */
    private boolean finishing = false;
    /**
     * Makes the first time the radius is 80, at the very start, skip the pause. Every later return
     * to 80 triggers one.
     */
    private boolean looped = false;
    private int percentage = 10;

    public PelnoraSplashAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PelnoraSplashAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        setWillNotDraw(false); // allow drawing
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        clearPaint = new Paint();
        // CLEAR erases whatever it covers in the view's layer rather than painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(5f);

        orbitPaint = new Paint();
        orbitPaint.setStyle(Paint.Style.FILL);
        orbitPaint.setColor(Color.RED);
        orbitPaint.setAntiAlias(true);
        orbitPaint.setStrokeWidth(5f);



        float value = 10f;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(Color.WHITE);
        // Converts 10 dp to whole pixels, rounding to the nearest. For example, density 2.75 gives
        // 27.5 + 0.5 = 28.
        int pixel= (int)( getResources().getDisplayMetrics().density * value + 0.5f);
        textPaint.setTextSize(pixel);

        TypefaceCache typefaceCache = TypefaceCache.getInstance(context);

        textPaint.setTypeface(typefaceCache.getEnglishFont());

        textBounds = new Rect();
        String text = percentage + "%";
        // The label is measured only once, as "10%". Its vertical centre is reused for every later
        // label, which works because digit height does not change.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        float w = getWidth();
        float h = getHeight();
        float centerX = w / 2f;
        float centerY = h / 2f;

        // Position of the orbiting circle
        float x, y;

        // Animation has run past its end angle: only the background is drawn
        if (angle > 187) {
            return;
        }

        if (expanding) {
            if (clearRadius > centerY + 60) {
                throw new NullPointerException();
            }
            if (circleRadius < clearRadius) {
                circleRadius = circleRadius + clearRadius;
            }
            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
            canvas.drawCircle(centerX, centerY, clearRadius, clearPaint);

            circleRadius += 25.5f;
            clearRadius += 10.5f;
            invalidate();
            return;
        }

        x = (float) (centerX + (circleRadius + orbitRadius) * Math.cos(angle));
        y = (float) (centerY + (circleRadius + orbitRadius) * Math.sin(angle));

        // The radius checks come after drawCompletion, so on the frame where the radius reaches 40
        // there is no pause yet. The phase flips, one growing step runs (radius 41), and the pause
        // starts on the next frame.
        if (animating) {
            float speed = 0.028f;
            angle += speed;

            if(drawCompletion(canvas, centerX, centerY, x, y)) { return; }

            // Exact float comparison works here because the radius only moves in whole steps of 1
            // from 80.
            if (circleRadius == 40f) {
                phase = 1;
                finishing = true;
                percentage = getPercentage();
            }

            if (circleRadius == 80f) {
                phase = 0;
                if (looped) {
                    finishing = true;
                    percentage = getPercentage();
                }
                if (!looped) {
                    looped = true;
                }
            }


            if (phase == 0) {
                circleRadius -= 1f;
                canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
                orbitRadius += 1f;
                canvas.drawCircle(x, y, orbitRadius, orbitPaint);

                // Subtracting exactCenterY, which is negative because the bounds sit above the
                // baseline, lowers the baseline so the text is centred vertically.
                canvas.drawText(percentage + "%", centerX, centerY - textBounds.exactCenterY(), textPaint);



            } else if (phase == 1) {
                circleRadius += 1f;
                canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
                orbitRadius -= 1f;
                canvas.drawCircle(x, y, orbitRadius, orbitPaint);

                canvas.drawText(percentage + "%", centerX, centerY - textBounds.exactCenterY(), textPaint);

            }


        } else {

            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
            // The first frame draws only the centre circle. The second adds the orbit and starts
            // the animation, so the shrinking begins on the third frame.
            if (firstFrame) {
                firstFrame = false;
            } else {
                canvas.drawCircle(x, y, orbitRadius, orbitPaint);
                animating = true;

            }



        }
    }

    /**
     * Returns true while the pause is running, so onDraw skips the radius update that frame. A
     * pause lasts until the angle has gone 0.5 past where it began, about 18 frames at 0.028 per
     * frame.
     */
    private boolean drawCompletion(Canvas canvas, float centerX, float centerY, float x1, float y1) {
        if (finishing) {

            if (targetAngle == 0f) {
                targetAngle = angle;
            }

            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
            canvas.drawCircle(x1, y1, orbitRadius, orbitPaint);

            canvas.drawText(percentage + "%", centerX, centerY - textBounds.exactCenterY(), textPaint);

            // The frame that ends the pause still returns true. Radii start changing again on the
            // frame after it.
            if (angle > targetAngle + 0.5f) {
                targetAngle = 0f; // Reset for next cycle
                finishing = false;

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the label 10 to 40, then 60, then 80, then 99, and stays at 99 for every call after
     * that.
     */
    private int getPercentage() {
        if (percentage >= 80) {
            percentage = 99;
        } else {
            if (percentage == 10) {
                percentage = percentage + 30;
            } else {
                percentage = percentage + 20;
            }
        }
        return percentage;
    }

    public void setOnCircleCompleteListener(OnCircleCompleteListener callback) {


    }

    public interface OnCircleCompleteListener {

    }
}
