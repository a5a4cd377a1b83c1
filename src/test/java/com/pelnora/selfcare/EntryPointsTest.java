/*
 * Drives the app's non-launcher entry points under Robolectric against a local backend. Each test
 * starts from a session already on the home tab, set up in setUp. The push test feeds the
 * messaging service a message, checks the resulting notification, and replays its tap intent
 * through Deeplinking into the running Pelnora activity. The video test asks Pelnora to launch the
 * player with a URL, then builds that player from the captured intent. The await helper polls by
 * idling the main looper, because the UI changes arrive as posted work rather than synchronously.
 */
package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.pelnora.selfcare.rfgaemtns.BalanceAllowance;
import com.pelnora.selfcare.rfgaemtns.vipnew.HistoryFragment;
import com.pelnora.selfcare.services.MyFirebaseMessagingService;

/**
 * Ways into a running app besides the launcher: a push message handed to the messaging service
 * becomes a notification whose tap goes through Deeplinking to the screen its payload names; a
 * video item opens the video screen playing its address.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    /**
     * Subscriber number used both to open the session and to look up the backend account whose
     * history the push test checks.
     */
    private static final String NUMBER = "09412345670";

    /**
     * Kept so a later intent can be delivered to the same activity instance with newIntent instead
     * of starting a fresh one.
     */
    private ActivityController<Pelnora> controller;
    private Pelnora pelnora;

    @Before
    public void setUp() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, so Pelnora starts logged in and lands on the home
        // tab.
        StartApp.session(app, server, NUMBER);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        pelnora = controller.get();
        // Fails early if the home tab never appears, so later failures point at the entry point
        // under test and not at startup.
        assertTrue("home tab", await(() -> pelnora.getCurrentFragment() instanceof BalanceAllowance, 20));
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp so the next test begins with a fresh server.
        BackendServer.stop();
    }

    /**
     * Returns true as soon as the condition holds; returns false once the time runs out. For
     * example, with 10 seconds it polls about 100 times.
     */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Runs pending main-thread tasks before each check; otherwise posted fragment changes
            // would never run.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Builds a message whose sender varies while the payload stays fixed, so the two calls differ
     * only in whether the service accepts the sender.
     */
    private static RemoteMessage push(String sender, String title) {
        Bundle message = new Bundle();
        message.putString("from", sender);
        // This id reappears as the prefix of the received and viewed statuses that the backend
        // history records.
        message.putString("transid", "T100");
        message.putString("title", title);
        message.putString("message", "Your points history is ready");
        // Names the screen the tap should reach; the test expects HistoryFragment.
        message.putString("url", "ALL##REDIRECT##VIPPOINTHISTORY");
        return new RemoteMessage(message);
    }

    @Test
    public void pushBuildsTheNotificationWhoseTapOpensTheNamedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("another-sender", "Not ours"));
        // A message from any other sender must produce no notification.
        assertEquals("only the app's sender is shown", 0, Shadows.shadowOf(manager).size());

        service.onMessageReceived(push("YOUR_FCM_SENDER_ID", "Points"));
        assertEquals(1, Shadows.shadowOf(manager).size());
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Points", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your points history is ready", shown.extras.getString(Notification.EXTRA_TEXT));

        // Takes the intent wrapped in the notification's PendingIntent, which is what a user tap
        // would fire.
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Deeplinking.class.getName(), tap.getComponent().getClassName());
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms
        Deeplinking deeplinking = Robolectric.buildActivity(Deeplinking.class, tap).setup().get();
        Intent forwarded = Shadows.shadowOf(deeplinking).getNextStartedActivity();
        assertEquals(Pelnora.class.getName(), forwarded.getComponent().getClassName());
        // Hands the forwarded intent to the existing Pelnora, as a running singleTop-style screen
        // would receive it.
        controller.newIntent(forwarded);
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof HistoryFragment, 10));
        backend.Account account = BackendServer.start().state().account(NUMBER);
        // Both statuses must appear: one for receiving the push and one for opening it.
        assertTrue("the push's statuses, received and viewed", await(() -> account.history.stream().filter(e -> "push".equals(e.optString("type")))
                .map(e -> e.optString("desc")).collect(java.util.stream.Collectors.toSet()).equals(java.util.Set.of("T100 R", "T100 V")), 10));
        // Guards against the deep link resolving to a fallback "Not Found" screen.
        assertEquals(null, OnScreen.find(pelnora.getWindow().getDecorView(), "Not Found"));
    }

    @Test
    public void videoScreenPlaysTheItemsAddress() throws Exception {
        String url = "https://media.example/videos/intro.mp4";
        // Passes the item's JSON, its address and an empty extra; the started intent is captured
        // rather than run.
        pelnora.launchActivity(VideoPlayerActivity.class, new JSONObject().put("cid", "C1").toString(), url, "");
        Intent started = Shadows.shadowOf(pelnora).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        // The player view may wrap the VideoView, so it is searched for.
        VideoView video = findVideoView(player.findViewById(R.id.player));
        assertEquals(url, Shadows.shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        OnScreen.assertPictureShown(player.findViewById(R.id.back), R.drawable.ic_back).performClick(); // its Back over the video
        assertTrue(player.isFinishing());
    }

    /**
     * Searches depth first and returns the first VideoView found, or null when the tree has none.
     */
    private static VideoView findVideoView(android.view.View view) {
        if (view instanceof VideoView) return (VideoView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideoView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
