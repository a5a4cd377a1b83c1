package com.pelnora.selfcare.scroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 数字增长动画
 * 动画开始前，自动设置最小值为： 最大值的 1半
 */
public class RiseNumberTextView extends CustomTextView {
    // 用来判断 最高 范围
    static final int[] digitLimits = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};
    /**
     * setTargetNumber sets this to half the target, so a target of 1000 counts up from 500.
     */
    private float startValue;
    private float targetValue;
    private long duration = 500;
    private ValueAnimator animator;
    // 状态 0 空闲，1：累加
    private int state = 0;
    /**
     * Created only in onFinishInflate, so animateFloat needs the view to have been inflated first
     * or this is still null.
     */
    private DecimalFormat decimalFormat;
    // 控制是按照float 增长还是按照int 增长
    private int animationMode = 2;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnEnd(OnEndListener listener) {
    }

    private void animateFloat() {
        animator = ValueAnimator.ofFloat(startValue, targetValue);
        animator.setDuration(duration);

        animator.addUpdateListener(animation -> {
            // The pattern "##0.00" keeps two decimals, so 3.14159 shows as "3.14".
            setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
            // The last frame swaps in the raw float string, so 1000 ends as "1000.0", not
            // "1000.00".
            if (animation.getAnimatedFraction() >= 1) {
                setText(targetValue + "");
                state = 0;
            }
        });
        animator.start();
    }

    private void animateInt() {
        // Both bounds are truncated to int, so a start of 3.5 (target 7) animates from 3.
        animator = ValueAnimator.ofInt((int) startValue, (int) targetValue);
        animator.setDuration(duration);

        animator.addUpdateListener(
                animation -> {
                    // The fixed US locale gives comma grouping on every device, so 12345 shows as
                    // "12,345".
                    setText(NumberFormat.getInstance
                            (new Locale("en", "US")).format(Integer.parseInt(animation.getAnimatedValue().toString())));

                    if (animation.getAnimatedFraction() >= 1) {
                        state = 0;
                        setText(NumberFormat.getInstance(new Locale("en", "US")).format((int) targetValue));
                    }

                }
        );
        animator.start();
    }

    /**
     * Cancels any running animator and clears the flag.
     */
    public void reset() {
        try {
            if (animator != null) {
                animator.cancel();
            }
            state = 0;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isRunning() {
        return state == 1;
    }

    /**
     * Calls while state is 1 are ignored; state returns to 0 only on the final frame or through
     * reset.
     */
    public void start() {
        if (!isRunning()) {
            state = 1;
            // setTargetNumber sets mode 1; the default of 2 takes the float path.
            if (animationMode == 1)
                animateInt();
            else
                animateFloat();
        }
    }

    public RiseNumberTextView setTargetNumber(int targetNumber) {
        reset();
        this.targetValue = targetNumber;
        animationMode = 1;
        // Halved as a float, so an odd target keeps its fraction, for example 7 gives 3.5.
        this.startValue = this.targetValue / 2;
        return this;
    }

    public interface OnEndListener {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");
    }
}
