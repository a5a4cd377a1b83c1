/*
 * Runs the countdown that guards a PromoDialog's close control. With showCloseButton set, each
 * one-second tick hides the secondary close button and writes the remaining seconds into the
 * dialog's countdown text. When the timer finishes, it swaps that text for the secondary close
 * button, or in plain mode only reveals the standard close button. All view changes are posted to
 * the main looper, and they use the dialog's package-visible view fields, so those must be bound
 * before start().
 */
package com.pelnora.selfcare.dialogfragments;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

class PromoCountdownTimer extends CountDownTimer {

    final boolean showCloseButton;
    final PromoDialog dialog;

    PromoCountdownTimer(PromoDialog dialog, long durationMs, long intervalMs, boolean useCustomCloseButton) {
        super(durationMs, intervalMs);
        this.dialog = dialog;
        showCloseButton = useCustomCloseButton;
    }

    @Override
    public void onFinish() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (showCloseButton) {
                    dialog.countdownText.setVisibility(View.GONE);
                    dialog.secondaryCloseButton.setVisibility(View.VISIBLE);
                } else {
                    dialog.closeButton.setVisibility(View.VISIBLE);
                }
            }, 90);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
           if (showCloseButton) {
               new Handler(Looper.getMainLooper()).postDelayed(() -> {
                   dialog.secondaryCloseButton.setVisibility(View.GONE);
                   dialog.countdownText.setVisibility(View.VISIBLE);
                   // Integer division drops the remainder, so 4999 ms left shows as 4.
                   dialog.countdownText.setText(Html.fromHtml(dialog.activity.getString(R.string.close_with_seconds, millisUntilFinished / 1000 + "")));
               }, 0);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
