/*
 * Spins the view with one property animator on its rotation, run from 0 to 360 degrees at a linear
 * pace and repeated without end. setRotate records the wanted state and starts or cancels the
 * animator; detaching cancels it, and attaching again restarts it if spinning was still wanted.
 */
package com.pelnora.selfcare.controls;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon that spins while setRotate(true) (the balance card's refresh icon): one turn per setSpeed milliseconds. */
public class RotateImageView extends AppCompatImageView {
    private final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
    /**
     * Remembers what setRotate last asked for, because the animator itself is cancelled on detach
     * and cannot say whether it should run again.
     */
    private boolean rotating;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
    }

    public void setSpeed(int millisPerTurn) {
        animator.setDuration(millisPerTurn);
    }

    public void setRotate(boolean rotate) {
        rotating = rotate;
        if (rotate) {
            if (!animator.isRunning()) {
                animator.start();
            }
        } else {
            animator.cancel();
            // Cancelling leaves the icon at whatever angle the turn had reached, so it is put back
            // upright.
            setRotation(0f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotating && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
