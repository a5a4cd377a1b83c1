/*
 * Waits out one retry delay of the payment-status polling, then asks the server for the status of
 * the payment held by a TopUpWebView. The owner starts a new timer for each check, and only
 * onFinish does any work. Its reply reaches the owner's onApiResponse or onError2 under code 602.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import app.core.ApiRequests;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppLogger;

class PaymentStatusTimer extends CountDownTimer {
        final int payType;
        private final TopUpWebView topUpWebView;
        
        PaymentStatusTimer(TopUpWebView topUpWebView,long millisInFuture, long countDownInterval, int payType) {
            super(millisInFuture, countDownInterval);
            this.topUpWebView = topUpWebView;
            this.payType = payType;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try {
                // The request is posted 90 ms later on the main thread. An empty keyReference
                // means there is no payment to check, so only the loading dialog is closed.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!TextUtils.isEmpty(topUpWebView.keyReference)) {
                        ApiRequests.getInstance().getCbPaymentStatus(topUpWebView.activity,topUpWebView.keyReference,topUpWebView,602,"ODP",payType);
                    } else
                        topUpWebView.activity.dismissDialog();

                }, 90);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
