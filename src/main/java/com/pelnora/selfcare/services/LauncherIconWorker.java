package com.pelnora.selfcare.services;

import app.core.SecurePrefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.SamsungDualIconFixer;

import java.util.Arrays;
import java.util.List;

public class LauncherIconWorker extends Worker {
    public LauncherIconWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Maps a stored index to an alias name; 0 and any unlisted value give the default, and the
     * advance alias has no index here.
     */
    private String getLauncherLabel(Context context, int value){
        if (value == 0){
            return context.getString(R.string.launcher_default);
        }else if (value == 1){
            return context.getString(R.string.launcher_illusion);
        }
        else if (value == 2){
            return context.getString(R.string.launcher_cow);
        } else if (value == 3) {
            return context.getString(R.string.launcher_cat);
        } else if (value == 4) {
            return context.getString(R.string.launcher_flowers);
        }else {
            return context.getString(R.string.launcher_default);
        }
    }
    private void disableComponent(Context context, String component){
        try {
            PackageManager pm = context.getPackageManager();
            // Alias class names are the package name plus the alias label.
            ComponentName componentName = new ComponentName(context, context.getPackageName()+"."+component);


            // From S, SYNCHRONOUS waits for the setting to be written before returning.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS
                );
            }else{
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
            }

            // Every disable resets this flag, including the one enableComponent triggers.
            SecurePrefs.getInstance(context).putBoolean("newenabled", false);
            AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Disabled component: " + component);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    private void enableComponent(Context context, String component, String oldAppLauncher){
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, context.getPackageName()+"."+component);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS
                );
            }else{
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
            }

            AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Enabled component: " + component);

            // An empty old value disables the default alias unless it is the one just enabled; a
            // non-numeric one throws NumberFormatException, which the catch below logs.
            if (TextUtils.isEmpty(oldAppLauncher)) {
                if (!component.equals(context.getString(R.string.launcher_default))) {
                    disableComponent(context, context.getString(R.string.launcher_default));
                }
            }else{
                String oldComponent = getLauncherLabel(context, Integer.parseInt(oldAppLauncher));
                if (!component.equals(oldComponent)) {
                    disableComponent(context, oldComponent);
                }
            }

        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Leaves exactly one of the six aliases enabled when the name matches a label; a name matching
     * none leaves all six disabled.
     */
    private void switchLauncherIcon(Context context, String newEnabledLauncherName) {
        try {
            List<String> launchers = Arrays.asList(
                    context.getString(R.string.launcher_default),
                    context.getString(R.string.launcher_advance),
                    context.getString(R.string.launcher_illusion),
                    context.getString(R.string.launcher_cow),
                    context.getString(R.string.launcher_cat),
                    context.getString(R.string.launcher_flowers)

            );

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            for (String launcher : launchers) {
                try {
                    String fullName = packageName + "." + launcher;
                    ComponentName componentName = new ComponentName(packageName, fullName);

                    // Only enable the selected one, disable all others
                    int newState = (launcher.equals(newEnabledLauncherName))
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

                    // Components already in the wanted state are skipped to avoid needless package
                    // manager writes.
                    int currentState = pm.getComponentEnabledSetting(componentName);
                    if (currentState != newState) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            pm.setComponentEnabledSetting(componentName,
                                    newState,
                                    PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS
                            );
                        }else{
                            pm.setComponentEnabledSetting(componentName,
                                    newState,
                                    PackageManager.DONT_KILL_APP
                            );
                        }

                    }

                } catch (Exception e) {
                    // A failure on one alias is logged and the loop moves on to the rest.
                    AppLogger.logException(e);
                }
            }

            SecurePrefs.getInstance(context).putBoolean("newenabled", false);

            AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker switchLauncherIconFixed");

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    @Override
    public Result doWork() {
        try{
            Context context = getApplicationContext();
            String appLauncher =  getInputData().getString("app_launcher");
            String oldAppLauncher =  getInputData().getString("old_app_launcher");
            String iconToEnable =  getInputData().getString("icon_to_enable");
            AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Starting work with appLauncher: " + appLauncher);
            // Without a launcher index nothing changes and work ends at once.
            if (TextUtils.isEmpty(appLauncher)) {
                return Result.failure();
            }


            int appLauncherValue = Integer.parseInt(appLauncher);
            if (!TextUtils.isEmpty(oldAppLauncher)) {
                int oldAppLauncherValue = Integer.parseInt(oldAppLauncher);
                // Same index with an explicit icon only reconciles the alias set and skips the
                // stored preferences below.
                if ((oldAppLauncherValue == appLauncherValue) && !TextUtils.isEmpty(iconToEnable)) {
                    switchLauncherIcon(context, iconToEnable);
                    return Result.success();
                }
            }


            String enabledComponent = getLauncherLabel(context, appLauncherValue);
            AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Selected enabledComponent: " + enabledComponent);


            // This already disables the old alias, so the disable in the branch below repeats it.
            enableComponent(context, enabledComponent, oldAppLauncher);
            // Stores the chosen alias and index so a later run can pass them back as the old
            // values.
            SecurePrefs.getInstance(context).putString("icontoenable", enabledComponent);
            SecurePrefs.getInstance(context).putBoolean("newenabled", true);
            SecurePrefs.getInstance(context).putString("oldAppLauncher", appLauncher);
            if (!TextUtils.isEmpty(oldAppLauncher)) {
                int oldAppLauncherValue = Integer.parseInt(oldAppLauncher);
                String oldComponent = getLauncherLabel(context, oldAppLauncherValue);
                if (!oldComponent.equals(enabledComponent)) {
                    disableComponent(context, oldComponent);
                }
            } else {
                if (!TextUtils.isEmpty(iconToEnable)) {
                    switchLauncherIcon(context, iconToEnable);
                }
            }
            // A scheduling failure is logged and does not change this run's result.
            try {
                // Schedule next dual icon check
                SamsungDualIconFixer.scheduleDualIconCheck(context);
            }catch (Exception e){
                AppLogger.logException(e);
            }

            return Result.success();
        }catch (Exception e) {
            // Any exception above, including a parse failure, ends here, and the returned result
            // depends on getRunAttemptCount().
            if (getRunAttemptCount() < 2) {
                AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Max retries reached. Failing permanently.");
                return Result.retry();
            }else {
                AppLogger.logException(e);
                AppLogger.logInfo("LauncherIconWorker","LauncherIconWorker Error in doWork: " + e.getMessage());
                return Result.failure();
            }
        }

    }
}
