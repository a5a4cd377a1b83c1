/*
 * Receives a payment result intent and logs success when EXTRA_RESULT is 1, or the failure message
 * otherwise. It then sends a local broadcast with the order id under data and finishes.
 */
package com.torvivel.payment.sdk.callback;

import ApiCallbacks.BackPressListener;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.utils.AppLogger;

public class CallbackResultActivity extends BaseActivity {

    BackPressListener paymentClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentClient = getUserSession();
        Intent intent = getIntent();

        // A missing result defaults to 0 and is treated as a failure.
        int result = intent.getIntExtra("EXTRA_RESULT", 0);
        String orderId = intent.getStringExtra("EXTRA_ORDER_ID");

        if (result == 1) {
            AppLogger.logInfo("KBZPay","pay success!");
            AppLogger.logInfo("KBZPay", "KBZPay result success!: " + result + ", orderId: " + orderId);
        } else {
            String failMsg = intent.getStringExtra("EXTRA_FAIL_MSG");
            AppLogger.logInfo("KBZPay","pay fail, fail reason = " + failMsg);
        }

        // Broadcast
        Intent broadcast = new Intent();
        // Sent on both the success and failure paths, carrying only the order id and not the
        // result code.
        broadcast.setAction("com.pelnora.selfcare.kbzpay.keyreference");
        broadcast.putExtra("data", orderId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        finish();
    }



}
