/*
 * Static logging helpers that send data to Firebase Crashlytics. logApiCall attaches the call's
 * time, name and status code as custom keys and then records the exception, and logMessage adds a
 * log line to the report. Exceptions thrown by Crashlytics are caught and ignored, so a logging
 * failure does not reach the caller.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AppLogger {

    public static void logInfo(String tag, String message) {
    }

    /**
     * The custom keys are set before recordException so that the recorded report carries this
     * call's time, name and status code.
     */
    public static void logApiCall(Exception throwable, String apiName, long time, int responseCode) {

        try {
            FirebaseCrashlytics.getInstance().setCustomKey("API_Time", time);
            FirebaseCrashlytics.getInstance().setCustomKey("API_Name", apiName);
            FirebaseCrashlytics.getInstance().setCustomKey("API_StatusCode", responseCode);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e) {

        }

    }

    public static void logException(Exception throwable) {
    }

    public static void logThrowable(Throwable throwable) {
    }

    public static void logMessage(String remoteLogMessage) {

        try {
            FirebaseCrashlytics.getInstance().log(remoteLogMessage);
        } catch (Exception e) {

        }
    }

    public static void logExceptionWithContext(Context context, Exception e) {
    }

}
