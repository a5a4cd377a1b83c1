/*
 * Application object that keeps process-wide state: the current activity and BaseActivity, whether
 * the main Pelnora screen exists, and whether the app is in the background. It counts started
 * activities to send local foreground and background broadcasts. onCreate stores the singleton,
 * registers these lifecycle callbacks and sets up CleverTap, the Facebook SDK, a crash handler and
 * the chat database. It also owns one SessionManager that lifecycle events pause and resume,
 * offers force-update and restart helpers, and exposes static flags that can suppress the launcher
 * icon change on going to background.
 */
package com.pelnora.selfcare;


import app.chatstore.ChatDbHelper;
import app.core.AppStringsManager;
import app.core.LocationTracker;
import app.core.RequestManager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.zxing.NotFoundException;
import com.pelnora.selfcare.controls.SessionManager;
import com.pelnora.selfcare.utils.LauncherIconUtils;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class PelnoraApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Configuration.Provider {

    /**
     * Created by the first startSession and never replaced. It is null until then, so every use
     * checks for it.
     */
    private SessionManager sessionManager;

    private BaseActivity currentBaseActivity;
    private Activity currentActivity;
    /**
     * Set by the create, start, resume, pause and stop callbacks of a Pelnora, and cleared only
     * when a Pelnora is destroyed.
     */
    private boolean mainScreenActive = false;

    /**
     * Assigned at the start of onCreate, so getInstance returns null before the Application is
     * created.
     */
    private static PelnoraApp instance;
    private CleverTapAPI cleverTapApi;

    /**
     * Number of started but not yet stopped activities. A step from 0 to 1 means foreground, and a
     * step back to 0 means background.
     */
    private int startedCount = 0;
    /**
     * Taken from the last stopped activity so that a recreation for a configuration change, such
     * as a rotation, is not counted as leaving and returning.
     */
    private boolean changingConfig = false;
    public static boolean skipBackgroundCheck = false;
    /**
     * Suppresses the launcher icon update when the app goes to background.
     */
    public static boolean externalFlowActive = false;
    public static boolean paymentPageActive = false;
    public static boolean isPickingContact = false;
    public static boolean isAwaitingActivityResult = false;
    public static boolean suspendRefresh = false;
    public static boolean skipRefresh = false;
    public static boolean kbzPayStarted = false;
    public static boolean isInBackground = false;
    public static boolean paymentInProgress = false;
    private boolean forceUpdate = false;

    public static PelnoraApp getInstance(){
        return instance ;
    }

    /** WorkManager (the launcher icon switch) starts on first use with the default settings. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    private void initCleverTap() {
        try {
            // A null default instance leaves cleverTapApi null and skips the setup calls.
            cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            if (cleverTapApi != null) {
                cleverTapApi.enableDeviceNetworkInfoReporting(true);
                cleverTapApi.enablePersonalization();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupCrashHandler() {
        try {
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Listed exception types are swallowed off the main thread; everything else goes to the previous handler.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                AppLogger.logThrowable(ex);
                // Main-thread exceptions are passed to the previous handler whenever one exists,
                // even for the listed types.
                if (thread == Looper.getMainLooper().getThread() && defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                    return;
                }
                if (ex instanceof TimeoutException) {

                } else if (ex instanceof IllegalStateException) {
                } else if (ex instanceof NotFoundException) {
                } else if (ex instanceof ClassNotFoundException) {
                } else if (ex instanceof InternalError) {
                } else if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                }

            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only the first call's isFreemium and additionalData build the manager; later calls just
     * start it again with alsoResume.
     */
    public void startSession(boolean isFreemium, JSONObject additionalData, boolean alsoResume) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(getApplicationContext(), isFreemium, additionalData);
        }
        sessionManager.start(alsoResume);
    }

    public void endSession() {
        if (sessionManager != null) {
            sessionManager.stop();
        }
    }

    public BaseActivity getCurrentBaseActivity() {
        return currentBaseActivity;
    }

    public CleverTapAPI getCleverTapApi() {
        return cleverTapApi;
    }

    /** True while the main screen is alive, so links go to it instead of the splash. */
    public boolean isAppRunning() {
        return mainScreenActive;
    }

    /**
     * Starts the update the server asks for from the current screen (result code 11 comes back to
     * it); mandatory is remembered for isForceUpdate.
     */
    public void showForceUpdate(boolean mandatory, JSONObject forceupdate, boolean fromStart) {
        forceUpdate = mandatory;
        try {
            String url = forceupdate == null ? "" : forceupdate.optString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(url) ? "market://details?id=" + getPackageName() : url));
            // With a known activity the update is launched for result with request code 11.
            // Otherwise it starts from the Application context, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (currentActivity != null) {
                currentActivity.startActivityForResult(intent, 11);
            } else {
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /** Starts the app again from its launcher entry in a new task. */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK drops the current task; if there is no launch intent,
            // nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Boolean isSessionActive() {
        // Returns false when no session has been started yet.
        if (sessionManager != null) {
            return sessionManager.isRunning();
        }

        return false;
    }

    public boolean isMainScreenActive() {
        return mainScreenActive;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.currentActivity = mCurrentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.logInfo("Activity", "Activity: onActivityCreated(): " + activity);
        if (activity instanceof Pelnora) {
            mainScreenActive = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The session is paused only when the destroyed activity is the tracked BaseActivity. Both
        // references are then cleared so a destroyed activity is not kept.
        if (sessionManager != null && currentBaseActivity == activity) {
            sessionManager.pause();
        }
        if (currentBaseActivity == activity) {
            currentBaseActivity = null;
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }

        if (activity instanceof Pelnora) {
            mainScreenActive = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLogger.logInfo("Lifecycle", "Lifecycle callback: onActivityPaused()");
        if (activity instanceof Pelnora) {
            mainScreenActive = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLogger.logInfo("Activity", "Activity: onActivityResumed(): " + activity);
        if (activity instanceof Pelnora) {
            mainScreenActive = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // Every started activity becomes the current one, which is the activity
            // showForceUpdate launches from.
            setCurrentActivity(activity);
            if (activity instanceof Pelnora) {
                mainScreenActive = true;
            }
            isInBackground = false;
            // The foreground broadcast fires on a 0-to-1 step that is not a configuration change,
            // and only when the starting activity is a Pelnora. After a rotation, for example, the
            // stop sets changingConfig and the count goes 1, 0, 1, so neither broadcast is sent.
            if (++startedCount == 1 && !changingConfig) {
                if (activity instanceof Pelnora) {
                    Intent intent = new Intent();
                    intent.setAction("com.pelnora.selfcare.app.foreground");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
            if (activity instanceof BaseActivity) {
                currentBaseActivity = (BaseActivity) activity;
            }
            // On every start the session is paused and then resumed, in that order.
            if (sessionManager != null) {
                sessionManager.pause();
                sessionManager.resume();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Read before the decrement so the check below knows whether this stop is part of a
            // recreation.
            changingConfig = activity.isChangingConfigurations();
            AppLogger.logInfo("onActivityStopped", " onActivityStopped app enters background activityReferences : " + "BEFORE");
            if (--startedCount == 0 && !changingConfig) {
                isInBackground = true;
                AppLogger.logInfo("Lifecycle", "Lifecycle callback: onActivityStopped(), changingConfig: " + activity);
                AppLogger.logInfo("onActivityStopped", " onActivityStopped app enters background activityReferences : "
                        + startedCount + " isActivityChangingConfigurations : " + changingConfig);
                if (activity instanceof Pelnora) {
                    Intent intent = new Intent();
                    intent.setAction("com.pelnora.selfcare.app.background");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    // Update the launcher icon on going to background unless one of the flags suppresses it.
                    if (!skipBackgroundCheck && !isAwaitingActivityResult && !externalFlowActive) {
                        LauncherIconUtils.enqueueLauncherIconChange(activity);
                    }
                }

                // Reset on every real move to background, whatever the stopped activity is.
                AppUtils.resetVpnDialogFlag();

            }
            if (activity instanceof Pelnora) {
                mainScreenActive = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the try so getInstance works even if a setup step below throws.
        instance = this;
        try {
            AppLogger.logInfo("SHARED PREF", "SHARED PREF:TYPE PelnoraApp onCreate()");
            // CleverTap's lifecycle callback is registered before this class's own.
            ActivityLifecycleCallback.register(this);
            registerActivityLifecycleCallbacks(this);
            initCleverTap();
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            setupCrashHandler();
            // Opens a writable chat database at startup.
            ChatDbHelper.getInstance(getApplicationContext()).getWritableDatabase();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTerminate() {
        // Each cleanup step has its own try, so a failure in one does not skip the others;
        // super.onTerminate runs last.
        try {
            AppLogger.logInfo("SHARED PREF", "SHARED PREF:TYPE PelnoraApp onTerminate()");
            LocationTracker.getInstance().stopTracking();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            AppStringsManager.getInstance().clear();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            RequestManager.getInstance().clearState();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onTerminate();
    }
}
