/*
 * Animates the three sliders of BYOPNew from zero to their target progress on a CountDownTimer.
 * Each onTick adds target/steps to every bar, capped at the target, then either notifies the seek
 * listeners or only recalculates the total, as notifyListeners chooses. onFinish sets the exact
 * targets 90 ms later in the same way.
 */
package com.pelnora.selfcare.rfgaemtns;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.utils.AppLogger;

class SeekAnimationTimer extends CountDownTimer {

    final BYOPNew outer;

    final float onnetTarget;
    final float offnetTarget;
    final float dataTarget;
    /**
     * Increments needed to reach each target: with 20 steps and target 50 each tick adds 2.5, so
     * after 20 ticks the bars stay capped at 50.
     */
    final long steps;
    final boolean notifyListeners;
    private float onnetProgress = 0;
    private float offnetProgress = 0;
    private float dataProgress = 0;

    SeekAnimationTimer(BYOPNew outer, long durationMs, long intervalMs,
                       float onnetTarget, long steps, float offnetTarget, float dataTarget,
                       boolean notifyListeners) {
        super(durationMs, intervalMs);
        this.outer = outer;
        this.onnetTarget = onnetTarget;
        this.steps = steps;
        this.offnetTarget = offnetTarget;
        this.dataTarget = dataTarget;
        this.notifyListeners = notifyListeners;
    }

    @Override
    public void onFinish() {
        try {
            // Sets the exact targets 90 ms after the timer ends, so the bars rest on them even if
            // fewer ticks ran than steps.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        outer.onnetSeekBar.setProgress(onnetTarget);
                        outer.offnetSeekBar.setProgress(offnetTarget);
                        outer.dataSeekBar.setProgress(dataTarget);
                        if (notifyListeners) {
                            outer.notifySeekListeners();
                        } else {
                            outer.recalculateTotal();
                        }
                    },
                    90);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            float nextOnnet  = onnetProgress  + onnetTarget / steps;
            float nextOffnet = offnetProgress + offnetTarget / steps;
            float nextData   = dataProgress   + dataTarget / steps;
            // The running sum may pass the target, so the bar gets whichever is smaller.
            outer.onnetSeekBar.setProgress(onnetTarget < nextOnnet ? onnetTarget : nextOnnet);
            outer.offnetSeekBar.setProgress(offnetTarget < nextOffnet ? offnetTarget : nextOffnet);
            outer.dataSeekBar.setProgress(dataTarget < nextData ? dataTarget : nextData);
            onnetProgress  = nextOnnet;
            offnetProgress = nextOffnet;
            dataProgress   = nextData;
            if (notifyListeners) {
                outer.notifySeekListeners();
            } else {
                outer.recalculateTotal();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
