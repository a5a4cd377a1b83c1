/*
 * Waits the given time, with ticks that do nothing, then asks for the offer-on-loan status using
 * the stored request object and poll code. The owner's onApiResponse handles the reply by that
 * code.
 */
package app.core;

import android.os.CountDownTimer;
import android.os.Handler;

import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

/**
 * CountDownTimer that polls the offer-on-loan status API after a wait period.
 */
class RetryTimer extends CountDownTimer {
        final PackActivationHandler owner;
        final JSONObject offer;
        final int requestCode;
        RetryTimer(PackActivationHandler owner, long millisInFuture, long countDownInterval, JSONObject offer, int requestCode) {
          super(millisInFuture, countDownInterval);
          this.owner = owner;
          this.offer = offer;
          this.requestCode = requestCode;
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
        try {
        // The check runs 90 ms after the countdown ends, on a Handler of the thread running
        // onFinish.
        new Handler().postDelayed(() ->
        ApiRequests.getInstance().checkOfferOnLoanStatus(owner.activity, offer.optString("packtid"), offer, owner, requestCode)
        , 90L);
        } catch (Exception e) {
        AppLogger.logException(e);
        }
    }
  }
