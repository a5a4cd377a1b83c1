package com.pelnora.selfcare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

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
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): runs the app as a phone starts it and saves the screen it reaches.
 * It starts the backend stand-in, sends the launcher intent (or, given -Dlink=..., a VIEW intent
 * with the link) through the manifest, follows every activity the app starts until the app stops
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
        Activity screen = AppRunner.run(app, intent, 40);
        File png = AppRunner.capture(screen, "startapp");
        System.out.println("StartApp: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
    }

    /** Follows the app's own navigation under Robolectric. Shared with the onboarding test. */
    static final class AppRunner {
        private AppRunner() {
        }

        /** The activity class the manifest resolves the intent to (an alias gives its target). */
        static Class<? extends Activity> resolve(Application app, Intent intent) throws Exception {
            List<ResolveInfo> matches = app.getPackageManager().queryIntentActivities(intent, 0);
            ActivityInfo info = matches.isEmpty() ? null : matches.get(0).activityInfo;
            String name = info == null ? intent.getComponent().getClassName()
                    : (info.targetActivity != null ? info.targetActivity : info.name);
            return Class.forName(name).asSubclass(Activity.class);
        }

        /** Starts the intent's activity, then each activity started after it, for at most the given seconds of quiet. */
        static Activity run(Application app, Intent intent, int seconds) throws Exception {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(resolve(app, intent), intent).setup();
            Activity current = controller.get();
            long quietUntil = System.currentTimeMillis() + seconds * 1000L;
            int idleRounds = 0;
            while (System.currentTimeMillis() < quietUntil && idleRounds < 30) {
                ShadowLooper.idleMainLooper();
                Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(current).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null) {
                    if (current.isFinishing()) {
                        controller.pause().stop().destroy();
                    } else {
                        controller.pause().stop();
                    }
                    controller = Robolectric.buildActivity(resolve(app, next), next).setup();
                    current = controller.get();
                    idleRounds = 0;
                    continue;
                }
                idleRounds = current.isFinishing() ? idleRounds : idleRounds + 1;
                Thread.sleep(200);
            }
            ShadowLooper.idleMainLooper();
            return current;
        }

        /** Draws the activity's window into target/screenshots/NAME.png. */
        static File capture(Activity activity, String name) throws Exception {
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView().getRootView();
            int w = Math.max(1, root.getWidth());
            int h = Math.max(1, root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/" + name + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            return out;
        }
    }
}
