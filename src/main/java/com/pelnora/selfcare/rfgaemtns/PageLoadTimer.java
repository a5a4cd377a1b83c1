/*
 * Waits out a page-load period for a BrowserFragment, then 90 ms after it finishes on the main
 * looper, decides what happens next. With a transaction id, it asks for that payment's status
 * through ApiRequests, with the fragment as listener; with none, it hides the loading indicator
 * and pops the fragment.
 */
package com.pelnora.selfcare.rfgaemtns;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.ApiRequests;

import com.pelnora.selfcare.utils.AppLogger;

class PageLoadTimer extends CountDownTimer {
    /**
     * Its fields are read when the timer finishes, not when it is created.
     */
    final BrowserFragment browserFragment;

    PageLoadTimer(BrowserFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.browserFragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!TextUtils.isEmpty(browserFragment.transactionId)) {
                    // The pending flag chooses between the two request ids and final arguments.
                    if (browserFragment.ayaPayPending) {
                        ApiRequests.getInstance().getCbPaymentStatus(browserFragment.activity, browserFragment.transactionId, browserFragment, 702, "mcportal", 3);
                    } else {
                        ApiRequests.getInstance().getCbPaymentStatus(browserFragment.activity, browserFragment.transactionId, browserFragment, 602, "mcportal", 1);
                    }
                } else {
                    // An empty transaction id means there is nothing to query.
                    browserFragment.activity.hideLoading();
                    browserFragment.activity.popFragment();
                }
            }, 90);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
