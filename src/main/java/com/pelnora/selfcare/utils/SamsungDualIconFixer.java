/*
 * On Samsung-made devices, starts a background thread that waits two seconds and asks the package
 * manager how many launcher activities this app's own package exposes. When there is more than
 * one, a launcher refresh broadcast is posted to the main thread. An error during the check counts
 * as no dual icons.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public abstract class SamsungDualIconFixer {
    /** Starts a one-off background check for dual icons on Samsung devices */
    public static void scheduleDualIconCheck(Context context) {
        // Other manufacturers return before any thread is created.
        if (!isSamsungDevice()) return;

        new Thread(() -> {
            try {
                // Check after 2 seconds
                Thread.sleep(2000);
                if (hasDualLauncherIcons(context)) {
                    AppLogger.logInfo("DualIconDetector", "Dual icons detected, fixing...");
                    refreshLauncher(context);
                    return;
                }

            } catch (Exception e) {
                // Any exception, not only an interrupted sleep, sets the interrupt flag before the
                // thread ends.
                Thread.currentThread().interrupt();
            }
        }).start();
    }
/** Asks the Samsung launcher to refresh */
private static void refreshLauncher(Context context) {
    // The broadcast is posted to the main looper, so it is sent from the main thread rather than
    // the worker.
    new Handler(Looper.getMainLooper()).post(() -> {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.launcher.action.REFRESH");
        context.sendBroadcast(intent);
    });
}

/** Checks if multiple launcher activities exist (indicates dual icons) */
private static boolean hasDualLauncherIcons(Context context) {
    try {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the query to this package counts only the app's own launcher entries; two
        // matches make the result true.
        launchIntent.setPackage(context.getPackageName());

        List<ResolveInfo> activities = pm.queryIntentActivities(launchIntent, 0);
        boolean hasDualIcons = activities.size() > 1;
        AppLogger.logInfo("DualIconDetector", "Found " + activities.size() + " launcher activities");

        return hasDualIcons;

    } catch (Exception e) {
        AppLogger.logInfo("DualIconDetector", "Error checking dual icons:" + e);
        // A failed query reports no dual icons, so no refresh is sent.
        return false;
    }
}

    /** Check if device is Samsung */
    private static boolean isSamsungDevice() {
        // Matching is case-insensitive and by substring, so values such as SAMSUNG match too.
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

}
