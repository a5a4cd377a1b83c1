package com.pelnora.selfcare;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.SecurePrefs;
import backend.BackendServer;

/**
 * The start command (README): runs the app as a phone starts it and saves the screen it reaches.
 * It starts the backend stand-in, sends the launcher intent (or, given -Dlink=..., a VIEW intent
 * with the link) through the manifest, saves the first screen (the splash, or the link's entry) as
 * target/screenshots/startapp-first.png, follows every activity the app starts until the app stops
 * moving, and writes target/screenshots/startapp.png. Run with
 * mvn -q test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE [-Dlink=...]; a plain mvn test
 * does not run it (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        Intent intent = link == null || link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        AppRunner runner = new AppRunner(app).start(intent);
        File first = AppRunner.capture(runner.current(), "startapp-first");
        System.out.println("StartApp: " + runner.current().getClass().getSimpleName() + " -> " + first.getAbsolutePath());
        Activity screen = runner.settle(null, 6, 60);
        File png = AppRunner.capture(screen, "startapp");
        System.out.println("StartApp: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
    }

    /** The link as a browser hands it on: the intent Deeplinking forwards to the running Pelnora (hand it to its newIntent). */
    public static Intent link(String link) throws InterruptedException {
        return link(new Intent(Intent.ACTION_VIEW, Uri.parse("pelnora://open?link=" + Uri.encode(link))));
    }

    /** A payload with its link ("url") as Deeplinking's "data" extra (a notification's tap): the intent it forwards to Pelnora. */
    public static Intent link(org.json.JSONObject payload) throws InterruptedException {
        return link(new Intent(Intent.ACTION_VIEW, Uri.parse("pelnora://open")).putExtra("data", payload.toString()));
    }

    /**
     * The saved session a login leaves: what Registration.saveUserProfile keeps of the stand-in's answer to the number as
     * typed in (the OTP login), and the splash's first start before it (isnew77: else the splash clears it all).
     */
    public static void session(Context context, BackendServer server, String number) throws Exception {
        SecurePrefs prefs = SecurePrefs.getInstance(context);
        org.json.JSONObject profile = server.state().account(number).profile; // the login answer's fields (AuthApi.loginFields)
        prefs.putBoolean("isnew77", true);
        prefs.putString("b2busertype", profile.optString("usertype"));
        prefs.putString("showb2bicon", "N");
        prefs.putString("applaunch", "y");
        prefs.putString("is_pelnora_op", "true");
        prefs.putString("oauth", server.state().login(number));
        prefs.putString("imipic", profile.optString("img"));
        prefs.putString("directoryservice", "1".equals(profile.optString("directoryservice")) ? "1" : "0");
        prefs.putString("marketinginformation", "1".equals(profile.optString("marketinginformation")) ? "1" : "0");
        if (prefs.getString("language").trim().isEmpty()) prefs.putString("language", profile.optString("lang"));
        prefs.putBoolean("viaheader", false);
        prefs.putString("topupnative", "Y"); // as the login's config leaves it (its top-up zip, id 7); the home's update check skips that zip
        prefs.putString("mm", number);
        prefs.putString("lastmm", number);
    }

    private static Intent link(Intent view) throws InterruptedException {
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        return Shadows.shadowOf(Robolectric.buildActivity(Deeplinking.class, view).setup().get()).getNextStartedActivity();
    }

    /** Follows the app's own navigation under Robolectric. Shared with the onboarding test. */
    public static final class AppRunner {
        private final Application app;
        private ActivityController<? extends Activity> controller;
        private final List<ActivityController<? extends Activity>> started = new java.util.ArrayList<>();
        private final java.util.Queue<Intent> pending = new java.util.ArrayDeque<>();

        public AppRunner(Application app) {
            this.app = app;
            // Android runs the services the app binds (the widgets bind the music service) and hands in their binders.
            for (Class<? extends android.app.Service> service : List.of(com.pelnora.selfcare.services.MediaPlayerTrackService.class,
                    com.pelnora.selfcare.services.MediaPlayerTrackServiceMusic.class, com.pelnora.selfcare.services.WCTChatService.class)) {
                org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                        new android.content.ComponentName(app, service), org.robolectric.Robolectric.setupService(service).onBind(null));
            }
        }

        Activity current() {
            return controller.get();
        }

        /** The activity class the manifest resolves the intent to (an alias gives its target). */
        Class<? extends Activity> resolve(Intent intent) throws Exception {
            List<ResolveInfo> matches = app.getPackageManager().queryIntentActivities(intent, 0);
            ActivityInfo info = matches.isEmpty() ? null : matches.get(0).activityInfo;
            String name = info == null ? intent.getComponent().getClassName()
                    : (info.targetActivity != null ? info.targetActivity : info.name);
            return Class.forName(name).asSubclass(Activity.class);
        }

        /**
         * Starts the intent's activity as the system would. Where that activity already runs, on top with the launch mode
         * singleTop or the intent's SINGLE_TOP, or below others and the intent's CLEAR_TOP with either, the screens above
         * it close and it takes the intent as a new intent.
         */
        public AppRunner start(Intent intent) throws Exception {
            Class<? extends Activity> type = resolve(intent);
            ActivityController<? extends Activity> running = running(type, intent);
            if (running != null && running == controller) {
                controller.pause().newIntent(intent).resume();
                return this;
            }
            if (controller != null) {
                controller.pause().stop();
            }
            if (running != null) {
                for (int i = started.size() - 1; started.get(i) != running; i--) {
                    started.get(i).close();
                }
                controller = running.restart().newIntent(intent).resume();
                return this;
            }
            controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            started.add(controller);
            // the starts the app made for this screen before it was up reach it before its first resume, as on a phone
            while (!pending.isEmpty() && running(resolve(pending.peek()), pending.peek()) == controller) {
                controller.newIntent(pending.poll());
            }
            controller.resume().visible().topActivityResumed(true);
            return this;
        }

        /** The running screen of that class that takes the intent as a new intent (see start), or null. */
        private ActivityController<? extends Activity> running(Class<? extends Activity> type, Intent intent) throws Exception {
            int flags = intent.getFlags();
            // one no manifest declares (the video SDK's example host) is standard, as Robolectric builds it
            Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, type));
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app.getPackageManager()
                    .getActivityInfo(new ComponentName(app, type), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            if (!singleTop || (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                return null;
            }
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity screen = started.get(i).get();
                if (screen.getClass() == type && !screen.isFinishing() && !screen.isDestroyed()) {
                    return started.get(i) == controller || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? started.get(i) : null;
                }
            }
            return null;
        }

        /**
         * The app is closed: each screen started is destroyed and its window taken away, so that what the app still
         * does in the background after the test (a late answer, a message) draws no window of this test in the next.
         */
        public void close() {
            for (ActivityController<? extends Activity> screen : started) {
                screen.close();
            }
        }

        /** An intent to the running screen (as Deeplinking's, CLEAR_TOP and SINGLE_TOP): the screen takes it as a new intent. */
        public void newIntent(Intent intent) {
            controller.newIntent(intent);
        }

        /** The user leaves the app (home key): its screen pauses and stops. */
        public void toBackground() {
            controller.pause().stop();
        }

        /** The user returns to the app left in the background. */
        public void toForeground() {
            controller.restart().resume();
        }

        /**
         * Runs the looper and starts each activity the app starts, until nothing happened for
         * quietSeconds (or the app's screen is the wanted class), at most maxSeconds.
         */
        public Activity settle(Class<?> until, int quietSeconds, int maxSeconds) throws Exception {
            long end = System.currentTimeMillis() + maxSeconds * 1000L;
            long quietEnd = System.currentTimeMillis() + quietSeconds * 1000L;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() < quietEnd) {
                if (pending.isEmpty()) { // the starts the app made reach their screens before it goes on
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the clock moves as on a phone
                }
                Intent next = nextStarted();
                if (next != null && next.getComponent() != null) {
                    start(next);
                    if (until != null && until.isInstance(current()) && pending.isEmpty()) {
                        break;
                    }
                    quietEnd = System.currentTimeMillis() + quietSeconds * 1000L;
                    continue;
                }
                Thread.sleep(100);
            }
            ShadowLooper.idleMainLooper();
            return current();
        }

        /** The next activity start the app made, in the order it made them (Robolectric hands the latest first). */
        private Intent nextStarted() {
            List<Intent> oldestFirst = new java.util.ArrayList<>();
            for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                oldestFirst.add(0, next);
            }
            pending.addAll(oldestFirst);
            return pending.poll();
        }

        /** Waits (running the looper) until the condition holds, at most maxSeconds. */
        boolean await(java.util.function.BooleanSupplier condition, int maxSeconds) throws Exception {
            long end = System.currentTimeMillis() + maxSeconds * 1000L;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the clock moves as on a phone
                if (condition.getAsBoolean()) {
                    return true;
                }
                Thread.sleep(100);
            }
            return false;
        }

        /** No request of the app is on its way (ApiRequest sends each on a thread of its own, then posts its answer). */
        public static boolean noRequestOnItsWay() {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement call : stack) {
                    if (call.getClassName().startsWith("app.network.ApiRequest")) return false;
                }
            }
            return true;
        }

        /** Draws the activity's window into target/screenshots/NAME.png. */
        static File capture(Activity activity, String name) throws Exception {
            return OnScreen.capture(activity.getWindow().getDecorView(), name);
        }
    }
}
