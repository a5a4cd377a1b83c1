/*
 * Schedules a background worker that switches the app's launcher icon when the alias stored in
 * SecurePrefs differs from the one currently active. Nothing is scheduled without an oauth value
 * and an appLauncher index. The stored index, the previous launcher and the icon to enable are
 * handed to LauncherIconWorker as input data, and the request is unique work, so a newer one
 * replaces one not yet finished.
 */
package com.pelnora.selfcare.utils;


import app.core.SecurePrefs;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelnora.selfcare.services.LauncherIconWorker;

import java.util.concurrent.TimeUnit;

public abstract class LauncherIconUtils
{

    public static void enqueueLauncherIconChange(Context context)
    {
        try
        {
            AppLogger.logInfo("LauncherIconUtils", "LauncherIconUtils "  );
            if (TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("oauth")))
            {
                return;
            }
            String appLauncher = SecurePrefs.getInstance(context).getString("appLauncher");

            if (TextUtils.isEmpty(appLauncher))
            {
                return;
            }
            // appLauncher must hold an integer tab index; a non-numeric value throws
            // NumberFormatException, which the catch below logs, and nothing is enqueued.
            int customTabIndex = Integer.parseInt(appLauncher);
            String newLauncherAlias = AppUtils.getTabNameByIndex(customTabIndex, context);
            String currentLauncherAlias = AppUtils.getCurrentLauncherAlias(context);
            //print current and new aliases
            AppLogger.logInfo("current and new aliases", "current and new aliases:Current "+ newLauncherAlias+"new:"+currentLauncherAlias);
            // Compared case-insensitively; when the aliases already match, no work is scheduled.
            if (!newLauncherAlias.equalsIgnoreCase(currentLauncherAlias))
            {
                String oldAppLauncher = SecurePrefs.getInstance(context).getString("oldAppLauncher");
                String iconToEnable = SecurePrefs.getInstance(context).getString("icontoenable");

                Data inputData = new Data.Builder()
                        .putString("app_launcher", appLauncher)
                        .putString("old_app_launcher", oldAppLauncher)
                        .putString("icon_to_enable", iconToEnable)
                        .build();


                // NOT_REQUIRED lets the work run with or without a network connection.
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();


                    // Runs after a one-second delay; the linear backoff of 10000 seconds applies
                    // only when the worker asks for a retry.
                    OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(LauncherIconWorker.class)
                                    .setInputData(inputData)
                                    .setInitialDelay(1, TimeUnit.SECONDS)
                                    .setConstraints(constraints)
                                    .addTag("launcher_icon_change")
                                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.SECONDS)
                                    .build();


                // REPLACE under the fixed name post_kill_unique_work cancels any unfinished
                // request with that name before this one is queued.
                WorkManager.getInstance(context)
                        .enqueueUniqueWork("post_kill_unique_work", ExistingWorkPolicy.REPLACE, work);
                AppLogger.logInfo("LauncherIconUtils","LauncherIconUtils Launcher icon change work enqueued");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo("LauncherIconUtils","LauncherIconUtils Failed to enqueue launcher icon work: " + e.getMessage());

        }

    }

}
