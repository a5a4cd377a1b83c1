/*
 * Animates the three BYOP sliders from 0 to their targets by driving the owner fragment's seek
 * bars from CountDownTimer callbacks. Each tick moves every slider by target/stepCount, clamped at
 * the target. After the move, a recommendation run fires the owner's slider listeners, while other
 * runs only reprice. onFinish sets the exact targets 90 ms later and does the same final update.
 */
package com.pelnora.selfcare.rfgaemtns;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.controls.seekbar.IndicatorSeekBar;
import com.pelnora.selfcare.utils.AppLogger;

// Moves the three sliders step by step from zero to their target progress
class SliderAnimationTimer extends CountDownTimer {
private float stepOnnet = 0;
private float stepOffnet = 0;
private float stepData = 0;
final float onnetTarget;
/**
 * Number of steps to reach each target, separate from the timer's own interval and length.
 */
final long stepCount;
final float offnetTarget;
final float dataTarget;
final boolean recommended;
final BYOPNew_bk owner;

SliderAnimationTimer(BYOPNew_bk owner, long millisInFuture, long countDownInterval, float onnetTarget, long stepCount, float offnetTarget, float dataTarget, boolean recommended) {
    super(millisInFuture, countDownInterval);

    this.owner = owner;
    this.onnetTarget = onnetTarget;
    this.stepCount = stepCount;
    this.offnetTarget = offnetTarget;
    this.dataTarget = dataTarget;
    this.recommended = recommended;
}

@Override
public void onFinish() {
    try {
        Handler mHandle = new Handler(Looper.getMainLooper());
        mHandle.postDelayed(new Runnable() {
            public void run() {
                // Setting the exact targets covers a run whose ticks stopped short of them.
                owner.onnetSeekBar.setProgress(onnetTarget);
                owner.offnetSeekBar.setProgress(offnetTarget);
                owner.dataSeekBar.setProgress(dataTarget);
                if (recommended)
                    owner.notifySliderListeners();
                else
                    owner.updatePrice();
            }
        }, 90);
    } catch (Exception e) {
        AppLogger.logException(e);
    }
}

@Override
public void onTick(long millisUntilFinished) {
    try {
        // With target 50 and 20 steps, each tick adds 2.5; the clamp below keeps the progress from
        // passing the target.
        float nextOnnetProgress = stepOnnet + (onnetTarget / stepCount);
        float nextOffnetProgress = stepOffnet + (offnetTarget / stepCount);
        float nextDataProgress = stepData + (dataTarget / stepCount);

        owner.onnetSeekBar.setProgress(this.onnetTarget < nextOnnetProgress ? this.onnetTarget : nextOnnetProgress);
        owner.offnetSeekBar.setProgress(this.offnetTarget < nextOffnetProgress ? this.offnetTarget : nextOffnetProgress);
        owner.dataSeekBar.setProgress(this.dataTarget < nextDataProgress ? this.dataTarget : nextDataProgress);

        stepOnnet += onnetTarget / stepCount;
        stepOffnet += offnetTarget / stepCount;
        stepData += dataTarget / stepCount;

        // Recommendation runs fire the listeners on every tick, so amounts and saved indices track
        // the moving thumbs; other runs only reprice with the amounts already held.
        if (recommended)
            owner.notifySliderListeners();
        else
            owner.updatePrice();
    } catch (Exception e) {
        AppLogger.logException(e);
    }
}
}
