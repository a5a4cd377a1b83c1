/*
 * Clears the "qb_last_updatedtime" entry in SecurePrefs whenever a broadcast reaches this
 * receiver. A null context or intent ends the call early. Failures are logged both as an exception
 * and as an info line.
 */
package com.pelnora.selfcare.receivers;

import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnora.selfcare.utils.AppLogger;

public class DateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null) {
                AppLogger.logInfo("DateChangedReceiver", "Context is null");
                return;
            }
            if (intent == null) {
                AppLogger.logInfo("DateChangedReceiver", "Intent is null");
                return;
            }

            // The intent's action is never checked, so any broadcast routed here clears the key.
            SecurePrefs prefs = SecurePrefs.getInstance(context);
            if (prefs != null) {
                prefs.remove("qb_last_updatedtime");
                AppLogger.logInfo("DateChangedReceiver", "Successfully removed QB_LAST_UPDATEDTIME");
            } else {
                AppLogger.logInfo("DateChangedReceiver", "AppPreferences instance is null");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo("DateChangedReceiver", "Exception in DateChangedReceiver: " + e.getMessage());
        }
        // Skipped on the early returns, because a return inside try leaves the method. It runs
        // after a successful removal, after a null prefs instance, or after a caught exception.
        AppLogger.logInfo("DateChangedReceiver", "DateChangedReceiver");
    }
}
