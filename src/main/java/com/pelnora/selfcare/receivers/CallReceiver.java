/*
 * Turns phone-state broadcasts into an in-app signal. When the "state" extra is ringing or
 * off-hook, it sends an action-only "com.pelnora.selfcare.callringing" intent through
 * LocalBroadcastManager. The idle state is only logged. Any exception thrown while reading or
 * comparing the state is caught and logged.
 */
package com.pelnora.selfcare.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.utils.AppLogger;

public class CallReceiver extends BroadcastReceiver {
    /**
     * LocalBroadcastManager delivers this only to receivers registered in this app's own process,
     * not system-wide.
     */
    private void sendCallRingingBroadcast(Context context) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.pelnora.selfcare.callringing");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
            String state = intent.getStringExtra("state");

            AppLogger.logInfo("CallReceiver", "CallReceiver: onReceive: " + state);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                sendCallRingingBroadcast(context);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                // Off-hook sends the same broadcast as ringing, so a listener cannot tell an
                // incoming ring from an active call.
                sendCallRingingBroadcast(context);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                AppLogger.logInfo("CallReceiver", "CallReceiver: EXTRA_STATE_IDLE");
            }


        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }


    }
}
