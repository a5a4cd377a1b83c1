/*
 * Drives radio and music playback through the real app under Robolectric: setUp starts a
 * BackendServer and a signed-in session, and each test sets up the real MediaPlayerTrackService or
 * MediaPlayerTrackServiceMusic and registers its binder on the shadow application, so the app's
 * bindService calls reach that same instance. Screens, widgets and the sliding player are then
 * driven through their views. The helper await pumps the main looper until service state, view
 * text or shadow records (started services, broadcasts, notifications, toasts) match. Binders must
 * be registered before the activity or widget that binds is created, and tearDown resets the
 * station list and stops the server.
 */
package com.pelnora.selfcare.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.HeaderMap;
import app.core.SecurePrefs;
import backend.BackendServer;
import backend.MediaApi;

import com.pelnora.selfcare.OornidooWidget;
import com.pelnora.selfcare.OornidooWidgetLarge;
import com.pelnora.selfcare.OornidooWidgetMusicSmall;
import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.controls.CircularSeekBar;
import com.pelnora.selfcare.controls.MusicPlayer;
import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.rfgaemtns.Radios;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Radio and music as the app plays them: the Radios screen with the stand-in's stations and the
 * bound radio service, the music service's queue with its notification and home-screen widget, and the music
 * player in Pelnora's sliding-up panel.
 * Robolectric's media player stands in for the audio device; the test hands each bound service's
 * binder to the app as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAndRadioTest {
    /**
     * The one Robolectric application shared by the helpers; bindable registers binders on its
     * shadow, so a service bound from any activity or widget in a test resolves through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh server and session come before any activity is built, because every test here
        // builds Pelnora, a widget or a service that talks to it.
        BackendServer server = BackendServer.start();
        StartApp.session(app, server, "09791234567");
    }

    @After
    public void tearDown() {
        // noStationsShowTheEmptyState sets an empty station list through this same call, so null
        // is passed to MediaApi.stations after every test.
        MediaApi.stations(null);
        BackendServer.stop();
    }

    /**
     * Polls up to 150 rounds: each round runs main-looper tasks due within 50 ms of shadow time,
     * checks the condition, then sleeps 100 ms of real time so other threads get time to finish.
     * The worst case is about 15 s of wall time and 7.5 s of looper time; it returns false instead
     * of throwing, so callers wrap it in assertTrue.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Maps an explicit Intent for the service class to the given binder, so when app code binds
     * with such an intent Robolectric connects it to this binder; it has to run before the binding
     * screen or widget exists.
     */
    private void bindable(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** The radio link, as Deeplinking hands it to the running Pelnora. */
    private Radios openRadios(ActivityController<Pelnora> controller) throws InterruptedException {
        // The link is delivered through onNewIntent of the already set-up activity, as a running
        // single-top Pelnora would receive it.
        controller.newIntent(StartApp.link("ALL##REDIRECT##listentotheradio"));
        Pelnora pelnora = controller.get();
        // The fragment switch is asynchronous; waiting until its view exists keeps the
        // findViewById calls that follow from hitting null.
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof Radios && pelnora.getCurrentFragment().getView() != null));
        return (Radios) pelnora.getCurrentFragment();
    }

    @Test
    public void aChosenStationPlaysThroughTheBoundServiceAndStopsWhenChosenAgain() throws Exception {
        // Gives ShadowMediaPlayer a one-hour (3600000 ms) media info for this URL, so it has
        // something to prepare when the station is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://musiccloud/radio/cityfm.mp3"), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        MediaPlayerTrackService service = Robolectric.setupService(MediaPlayerTrackService.class);
        bindable(MediaPlayerTrackService.class, service.onBind(null));
        Radios radios = openRadios(Robolectric.buildActivity(Pelnora.class).setup());
        RecyclerView list = radios.getView().findViewById(R.id.mainList);
        // Waiting on the adapter count makes sure the station list has arrived before the list is
        // laid out.
        assertTrue("stations from the stand-in", await(() -> list.getAdapter().getItemCount() == 3));
        // The RecyclerView is measured and laid out by hand at 480 by 4000 pixels so that it
        // creates row views; without this getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // The first click on the first row plays through the bound service and also starts that
        // service, which the next assertion reads from the shadow's started-service queue.
        list.getChildAt(0).findViewById(R.id.playButton).performClick();
        assertTrue(await(() -> service.getState() == StatefulMediaPlayer.PlaybackState.PLAYING));
        assertEquals(MediaPlayerTrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second click on the same row pauses; the state is checked without await, so the pause
        // has to happen inside the click itself.
        list.getChildAt(0).findViewById(R.id.playButton).performClick();
        assertEquals(StatefulMediaPlayer.PlaybackState.PAUSED, service.getState());
    }

    @Test
    public void noStationsShowTheEmptyState() throws Exception {
        // An empty JSONArray replaces the station list for this test only; tearDown passes null
        // afterwards.
        MediaApi.stations(new JSONArray());
        bindable(MediaPlayerTrackService.class, Robolectric.setupService(MediaPlayerTrackService.class).onBind(null));
        Radios radios = openRadios(Robolectric.buildActivity(Pelnora.class).setup());
        TextView empty = radios.getView().findViewById(R.id.emptyView);
        // The empty view becomes visible only after the empty answer has been handled, hence the
        // wait.
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.emptyRadios), empty.getText().toString());
    }

    /** The radio link lists the stations one row each, a row's height; the answers Pelnora gets to its own requests (the home's reload when the user comes back to the app) leave the list without the empty notice. */
    @Test
    public void theRadioLinkListsEachStationOnARowOfItsOwn() throws Exception {
        // The server's splash.json is written into SecurePrefs under "splashimages" before launch,
        // so the launch flow finds it already saved.
        SecurePrefs.getInstance(app).putString("splashimages", BackendServer.start().state().data("splash.json").toString()); // the splash pages the saved session cached
        StartApp.AppRunner runner = new StartApp.AppRunner(app);
        // Runs the launch flow from the launcher intent, as a tap on the app icon would; the cast
        // relies on settle returning the Pelnora it reached.
        Pelnora pelnora = (Pelnora) runner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).settle(Pelnora.class, 8, 60);
        Intent forwarded = StartApp.link("ALL##REDIRECT##listentotheradio");
        // Activity.performNewIntent is called by reflection because this Pelnora came from the
        // runner rather than from an ActivityController that offers newIntent.
        ReflectionHelpers.callInstanceMethod(Activity.class, pelnora, "performNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, forwarded)); // to the running Pelnora (single top)
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof Radios && pelnora.getCurrentFragment().getView() != null));
        RecyclerView list = pelnora.getCurrentFragment().getView().findViewById(R.id.mainList);
        // The wait requires the third row to have a height, so the size check below compares
        // laid-out sizes rather than zeros.
        assertTrue("all three stations on screen", await(() -> list.getChildCount() == 3 && list.getChildAt(2).getHeight() > 0));
        View row = list.getChildAt(0);
        OnScreen.assertTextShown(row, "City FM 89.0 - music and news");
        // Four such rows must fit inside the list; a row stretched to the list's height fails
        // this.
        assertTrue("a row's height, not the screen's: " + row.getHeight(), row.getHeight() * 4 < list.getHeight());
        OnScreen.assertShown(row.findViewById(R.id.playButton));
        // Backgrounding and foregrounding trigger the home's reload while Radios is still current;
        // its answers must not turn the empty notice on.
        runner.toBackground();
        runner.toForeground();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the home's reload asks for the config and the page loaders
        assertEquals(View.GONE, pelnora.getCurrentFragment().getView().findViewById(R.id.emptyView).getVisibility());
    }

    private static HeaderMap track(String id, String title) {
        HeaderMap track = new HeaderMap();
        track.putString("ContentID", id);
        track.putString("Title", title);
        track.putString("artistName", "Artist " + id);
        track.putString("PreviewURL", "https://zone.carrier.example/pages/banners/welcome.png");
        track.putString("ContentURL", "https://musiccloud/tracks/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://musiccloud/tracks/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return track;
    }

    @Test
    public void theMusicQueueMovesOnAndTheWidgetAndNotificationShowTheTrack() throws Exception {
        // Each music test sets up its own service instance; the binder is registered before the
        // widgets are created so their providers can bind to it.
        MediaPlayerTrackServiceMusic music = Robolectric.setupService(MediaPlayerTrackServiceMusic.class);
        bindable(MediaPlayerTrackServiceMusic.class, music.onBind(null));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(OornidooWidgetLarge.class, R.layout.widget_layout);
        shadowOf(widgets).createWidget(OornidooWidgetMusicSmall.class, R.layout.widget_layout_small);
        // Only the large and the plain small widget ids are kept for checks; idling afterwards
        // lets each provider's first update run.
        int small = shadowOf(widgets).createWidget(OornidooWidget.class, R.layout.widget_layout_small);
        ShadowLooper.idleMainLooper();

        // addTrack starts the first track and the two appendTrack calls only extend the queue, as
        // the title check below confirms: the queue holds three tracks with First song playing.
        music.addTrack(track("1", "First song"));
        music.appendTrack(track("2", "Second song"));
        music.appendTrack(track("3", "Third song"));
        assertTrue(await(music::isPlaying));
        assertEquals("First song", music.getTrackInfo().getString("Title"));

        // Moves from the first to the second queued track; the widget title and the notification
        // are read only after the service has redrawn them.
        music.playNextTrack();
        assertTrue(await(() -> music.isPlaying() && "Second song".equals(music.getTrackInfo().getString("Title"))));
        TextView title = shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_title);
        assertTrue(await(() -> "Second song".equals(title.getText().toString())));
        // Notification id 412 is the one this service posts for the current track; the Pelnora
        // test reads the same id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(412);
        assertEquals("Second song", shown.extras.getString(Notification.EXTRA_TITLE));
        // the large and the small widget as a launcher hosts them: the song with its artist and artwork, and the controls (the music
        // small one is not looked at: Robolectric hands the service's broadcast for it to every provider, so the large one draws there)
        assertTrue(await(() -> "Second song".equals(((TextView) shadowOf(widgets).getViewFor(small).findViewById(R.id.tv_title)).getText().toString())));
        // A plain activity acts as the launcher: the hosted widget views go into a vertical
        // LinearLayout as its content, so OnScreen checks them laid out and visible as they would
        // be on a home screen.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(launcher);
        screen.setOrientation(LinearLayout.VERTICAL);
        launcher.setContentView(screen);
        for (int id : new int[] {widget, small}) {
            View hosted = shadowOf(widgets).getViewFor(id);
            screen.addView(hosted);
            // Idling after each addView lets the layout pass run before the visibility and text
            // checks.
            ShadowLooper.idleMainLooper();
            for (int part : new int[] {R.id.iv_image, R.id.iv_previous, R.id.iv_play, R.id.iv_next}) OnScreen.assertShown(hosted.findViewById(part));
            OnScreen.assertTextShown(hosted, "Second song");
            OnScreen.assertTextShown(hosted, "Artist 2");
        }

        // Steps back from the second track to the first; both the service and the large widget
        // must show First song.
        music.playPreviousTrack();
        assertTrue(await(() -> "First song".equals(music.getTrackInfo().getString("Title")) && "First song".equals(
                ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_title)).getText().toString())));
        // the widgets let the service go once they have drawn: none keeps it bound
        assertTrue(await(() -> shadowOf(app).getBoundServiceConnections().isEmpty()));
    }

    /** The small music widget placed alone (the one with the configure screen): its play button reaches its own provider and pauses the song. */
    @Test
    public void theSmallMusicWidgetsPlayButtonPausesTheSong() throws Exception {
        // Playback is already running before the small widget is created, so its play button has a
        // song to pause.
        MediaPlayerTrackServiceMusic music = Robolectric.setupService(MediaPlayerTrackServiceMusic.class);
        bindable(MediaPlayerTrackServiceMusic.class, music.onBind(null));
        music.addTrack(track("1", "First song"));
        assertTrue(await(music::isPlaying));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int small = shadowOf(widgets).createWidget(OornidooWidgetMusicSmall.class, R.layout.widget_layout_small);
        ShadowLooper.idleMainLooper();

        // performClick returns true only when the view has a click handler, so this also checks
        // that the widget's play button is wired.
        assertTrue(shadowOf(widgets).getViewFor(small).findViewById(R.id.iv_play).performClick());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must name OornidooWidgetMusicSmall as its component, so the click
        // goes to that provider and not to one of the other widget classes.
        assertEquals(new ComponentName(app, OornidooWidgetMusicSmall.class), sent.get(sent.size() - 1).getComponent());
        assertTrue(await(() -> !music.isPlaying()));
    }

    /** Draws a frame of the screen, as the device does: the player's panel slides as it is drawn. */
    private static boolean drawn(Pelnora pelnora) {
        // Draws the whole decor view into a window-sized bitmap and always returns true, so it can
        // sit first in an && inside await; it needs the decor view laid out, since
        // Bitmap.createBitmap rejects a width or height of zero.
        View screen = pelnora.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static MessageDialog dialog(Pelnora pelnora) {
        // Returns the fragment tagged "dialog", or null; successive dialogs share this tag, so
        // callers compare instances to tell one from the next.
        return (MessageDialog) pelnora.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static String shown(View root, int id) {
        // Casts the view found by id to TextView and reads its text; it throws if the id is not
        // under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aSongPlayedInPelnoraShowsInItsSlidingPlayerWhoseControlsDriveTheMusicService() throws Exception {
        MediaPlayerTrackServiceMusic music = Robolectric.setupService(MediaPlayerTrackServiceMusic.class);
        bindable(MediaPlayerTrackServiceMusic.class, music.onBind(null));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(OornidooWidgetLarge.class, R.layout.widget_layout);
        Pelnora pelnora = Robolectric.buildActivity(Pelnora.class).setup().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each playContent call hands one track to Pelnora with null as the second argument; after
        // the second call the queue holds two tracks, as checked below.
        pelnora.playContent(new JSONObject(track("1", "First song")), null);
        assertTrue(await(music::isPlaying));
        pelnora.playContent(new JSONObject(track("2", "Second song")), null);
        View player = pelnora.findViewById(R.id.pelnora_player);
        assertTrue("the mini player shows the song", await(() -> music.isPlaying() && "Second song".equals(shown(player, R.id.tvMiniTitle))));
        assertEquals(2, music.getQueue().size());
        // The panel state is read inside the drawing loop because the panel moves only as frames
        // are drawn.
        assertTrue(await(() -> drawn(pelnora) && pelnora.getSlidingPanel().getPanelState() == PanelState.COLLAPSED));
        // The server records content ids reported as played; here the id of the second track, "2".
        assertTrue("its play is reported", await(() -> MediaApi.plays().contains("2")));
        OnScreen.assertTextShown(player.findViewById(R.id.miniPlayerView), "Second song");

        // Tapping the mini player expands the panel to the full player, whose title view is
        // tv_tracktitle.
        player.findViewById(R.id.miniPlayerView).performClick();
        assertTrue(await(() -> drawn(pelnora) && pelnora.getSlidingPanel().getPanelState() == PanelState.EXPANDED));
        assertEquals("Second song", shown(player, R.id.tv_tracktitle));
        // The pause is applied within the click, so its state is checked without waiting, and the
        // play button shows in place of pause.
        player.findViewById(R.id.iv_max_player_pause_check).performClick();
        assertEquals(MusicPlayer.PlayerState2.PAUSED, music.getPlayerState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_max_player_play_check).getVisibility());
        player.findViewById(R.id.iv_max_player_play_check).performClick();
        assertTrue(await(music::isPlaying));

        // Previous from the second track goes to the first, and both the full player and
        // notification 412 must follow.
        player.findViewById(R.id.player_btn_play_prev).performClick();
        assertTrue("previous: the first song", await(() -> music.isPlaying() && "First song".equals(shown(player, R.id.tv_tracktitle))));
        assertEquals("First song", shadowOf(notifications).getNotification(412).extras.getString(Notification.EXTRA_TITLE));
        // the widget redraws from the service on each progress tick (its own update of the widget Robolectric does not show)
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()) && sent.getExtras().size() == 1
                && Arrays.equals(new int[] {widget}, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))));
        // Next from the first track brings back the second.
        player.findViewById(R.id.player_btn_play_next).performClick();
        assertTrue(await(() -> music.isPlaying() && "Second song".equals(music.getTrackInfo().getString("Title"))));

        // Shuffle and repeat each set a flag on the service and show a toast; repeat sets preview
        // mode, whose toast is the loopon string.
        player.findViewById(R.id.player_shuffle_btn).performClick();
        assertTrue(music.isShuffleEnabled());
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.player_repeat_btn).performClick();
        assertTrue(music.isPreviewMode());
        assertEquals(app.getString(R.string.loopon), ShadowToast.getTextOfLatestToast());

        CircularSeekBar seek = player.findViewById(R.id.player_loading_progressbar_max);
        // The seek bar must have progress and a width before touching it, since the touch point is
        // computed from its size.
        assertTrue(await(() -> seek.getProgress() > 0 && seek.getWidth() > 0));
        // a quarter turn round the ring: a quarter of the 3-minute song
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.getWidth(), seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.getWidth(), seek.getHeight() / 2f, 0));
        // A quarter of the 180000 ms track is 45000 ms, the lowest position accepted after the
        // seek.
        assertTrue(await(() -> music.isPlaying() && music.getPlaybackPosition() >= 45000));

        OnScreen.assertShown(player.findViewById(R.id.iv_settings));
        // assertShown returns the view, so the playlist button is checked and clicked in one step;
        // the queue then lists both tracks, the first song first.
        OnScreen.assertShown(player.findViewById(R.id.iv_playlist)).performClick();
        RecyclerView queue = player.findViewById(R.id.queue_list);
        assertTrue(await(() -> queue.getChildCount() == 2));
        assertEquals("First song", shown(queue.getChildAt(0), R.id.tv_title));
        // Share on the first row starts a chooser whose inner intent carries "title - artist",
        // which the two lines below check.
        queue.getChildAt(0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(pelnora).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("First song - Artist 1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Caller tune on the second row opens a confirmation MessageDialog naming the song and its
        // price.
        queue.getChildAt(1).findViewById(R.id.tv_setRBT).performClick();
        assertTrue(await(() -> dialog(pelnora) != null && dialog(pelnora).getView() != null));
        MessageDialog offer = dialog(pelnora);
        OnScreen.assertTextShown(offer.getView(), "Set Second song as your caller tune for 300 Ks?");
        OnScreen.assertShown(offer.getView().findViewById(R.id.button_yes)).performClick(); // Confirm
        // After Confirm, a different dialog instance must appear; its "message" argument is
        // compared because the text check needs the dialog's view already created.
        assertTrue("the caller tune is set", await(() -> dialog(pelnora) != null && dialog(pelnora) != offer && dialog(pelnora).getView() != null
                && "Second song is now your caller tune.".equals(dialog(pelnora).getArguments().getString("message"))));
        OnScreen.assertTextShown(dialog(pelnora).getView(), "Second song is now your caller tune.");
        OnScreen.assertShown(dialog(pelnora).getView().findViewById(R.id.button_yes)).performClick(); // OK closes it
        assertTrue(await(() -> dialog(pelnora) == null));

        // The first back closes the queue list and leaves the player; the second collapses the
        // panel.
        pelnora.onBackPressed();
        assertEquals("back from the queue: the player", View.INVISIBLE, player.findViewById(R.id.ll_list).getVisibility());
        pelnora.onBackPressed();
        assertTrue(await(() -> drawn(pelnora) && pelnora.getSlidingPanel().getPanelState() == PanelState.COLLAPSED));

        // Replays the notification's content intent as the launch intent of a new Pelnora, which
        // must open with the panel expanded on the current track, Second song.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(412).contentIntent).getSavedIntent();
        Pelnora opened = Robolectric.buildActivity(Pelnora.class, tap).setup().get();
        assertTrue("the notification opens the full player", await(() -> drawn(opened)
                && opened.getSlidingPanel().getPanelState() == PanelState.EXPANDED && "Second song".equals(shown(opened.findViewById(R.id.pelnora_player), R.id.tv_tracktitle))));
    }

    /** A call rings while a song plays and the user answers it: the song waits, then plays on once the call ends. */
    @Test
    public void aSongPausedForAnAnsweredCallPlaysOnWhenTheCallEnds() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        MediaPlayerTrackServiceMusic music = Robolectric.setupService(MediaPlayerTrackServiceMusic.class);
        bindable(MediaPlayerTrackServiceMusic.class, music.onBind(null));
        music.addTrack(track("1", "First song"));
        assertTrue(await(music::isPlaying));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses playback, and the state is PAUSED rather than stopped, so it can resume
        // later.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(await(() -> music.getPlayerState() == MusicPlayer.PlayerState2.PAUSED));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Idling between OFFHOOK and IDLE delivers the answered state first, so the service sees
        // ring, answer and end in order instead of ring then end.
        ShadowLooper.idleMainLooper();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("the song plays on after the call", await(music::isPlaying));
    }
}
