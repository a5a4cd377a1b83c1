package com.pelnora.selfcare;

/**
 * The application every test runs with (robolectric.properties): Robolectric keeps one class loader for many
 * tests, so the app's process-wide singletons would carry one test's settings, databases, clocks and caches into
 * the next (the local broadcast manager, for one, would hand this test's broadcasts to an earlier test's
 * receivers). Each test starts as a fresh process does: with none of them.
 */
public class TestPelnoraApp extends PelnoraApp {
    private static final String[] SINGLETONS = {
            "app.network.HttpClientHolder", "app.chatstore.ChatDbHelper", "app.chatstore.ChatStore",
            "app.core.AppStringsManager", "app.core.InAppZipManager", "app.core.FooterConfigHandler",
            "app.core.ApiSecurePrefs", "app.core.PageRefreshCache", "app.core.AnalyticsEvents", "app.core.ApiRequests",
            "app.core.TypefaceCache", "app.core.AppDomains", "app.core.UserProfileManager", "app.core.RequestManager",
            "app.core.DeeplinkHandler", "app.core.UrlCacheDatabase", "app.core.SplashConfig", "app.core.ObserverRegistry",
            "app.core.RequestHeaders", "app.core.AnalyticsLogger", "app.core.AnalyticsTracker", "app.core.LocationTracker",
            "app.core.SecurePrefs", "app.core.ApiUrls", "com.pelnora.selfcare.controls.topsnackbar.SnackbarManager",
            "com.pelnora.selfcare.rfgaemtns.Search", "com.pelnora.selfcare.utils.ContextualPopupManager",
            "com.pelnora.selfcare.utils.DebugLogTimer", "com.pelnora.selfcare.utils.DocScanner",
            "com.mitanix.dimelosdk.main.ChatSdk", "androidx.localbroadcastmanager.content.LocalBroadcastManager mInstance",
    };

    @Override
    public void onCreate() {
        try {
            // a request the last test left on its way would make them again with that test's app (and its settings)
            for (int i = 0; i < 100 && !StartApp.AppRunner.noRequestOnItsWay(); i++) Thread.sleep(100);
            for (String singleton : SINGLETONS) {
                String[] name = (singleton + " instance").split(" ");
                java.lang.reflect.Field instance = Class.forName(name[0]).getDeclaredField(name[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric leaves the process name empty; a phone names it after the package, and WorkManager runs work only there
        getApplicationInfo().processName = getPackageName();
        super.onCreate();
    }
}
