package com.pelnora.selfcare.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.HeaderMap;
import app.core.SecurePrefs;
import backend.BackendServer;
import backend.MediaApi;

import com.pelnora.selfcare.OornidooWidgetLarge;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.rfgaemtns.Radios;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio and music as the app plays them: the Radios screen with the stand-in's stations and the
 * bound radio service, the music service's queue with its notification and home-screen widget.
 * Robolectric's media player stands in for the audio device; the test hands each bound service's
 * binder to the app as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAndRadioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer server = BackendServer.start();
        SecurePrefs.getInstance(app).putString("oauth", server.state().login("09791234567"));
        SecurePrefs.getInstance(app).putString("mm", "09791234567");
    }

    @After
    public void tearDown() {
        MediaApi.stations(null);
        BackendServer.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private void bindable(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    private Radios openRadios(Pelnora pelnora) throws InterruptedException {
        pelnora.openRadios();
        assertTrue(await(() -> pelnora.getCurrentFragment() instanceof Radios && pelnora.getCurrentFragment().getView() != null));
        return (Radios) pelnora.getCurrentFragment();
    }

    @Test
    public void aChosenStationPlaysThroughTheBoundServiceAndStopsWhenChosenAgain() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://musiccloud/radio/cityfm.mp3"), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        MediaPlayerTrackService service = Robolectric.setupService(MediaPlayerTrackService.class);
        bindable(MediaPlayerTrackService.class, service.onBind(null));
        Pelnora pelnora = Robolectric.buildActivity(Pelnora.class).setup().get();
        Radios radios = openRadios(pelnora);
        RecyclerView list = radios.getView().findViewById(R.id.mainList);
        assertTrue("stations from the stand-in", await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        list.getChildAt(0).findViewById(R.id.playButton).performClick();
        assertTrue(await(() -> service.getState() == StatefulMediaPlayer.PlaybackState.PLAYING));
        assertEquals(MediaPlayerTrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        list.getChildAt(0).findViewById(R.id.playButton).performClick();
        assertEquals(StatefulMediaPlayer.PlaybackState.PAUSED, service.getState());
    }

    @Test
    public void noStationsShowTheEmptyState() throws Exception {
        MediaApi.stations(new JSONArray());
        bindable(MediaPlayerTrackService.class, Robolectric.setupService(MediaPlayerTrackService.class).onBind(null));
        Radios radios = openRadios(Robolectric.buildActivity(Pelnora.class).setup().get());
        TextView empty = radios.getView().findViewById(R.id.emptyView);
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.emptyRadios), empty.getText().toString());
    }

    private static HeaderMap track(String id, String title) {
        HeaderMap track = new HeaderMap();
        track.putString("ContentID", id);
        track.putString("Title", title);
        track.putString("artistName", "Artist " + id);
        track.putString("ContentURL", "https://musiccloud/tracks/" + id + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://musiccloud/tracks/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return track;
    }

    @Test
    public void theMusicQueueMovesOnAndTheWidgetAndNotificationShowTheTrack() throws Exception {
        MediaPlayerTrackServiceMusic music = Robolectric.setupService(MediaPlayerTrackServiceMusic.class);
        bindable(MediaPlayerTrackServiceMusic.class, music.onBind(null));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(OornidooWidgetLarge.class, R.layout.widget_layout);
        ShadowLooper.idleMainLooper();

        music.addTrack(track("1", "First song"));
        music.appendTrack(track("2", "Second song"));
        music.appendTrack(track("3", "Third song"));
        assertTrue(await(music::isPlaying));
        assertEquals("First song", music.getTrackInfo().getString("Title"));

        music.playNextTrack();
        assertTrue(await(() -> music.isPlaying() && "Second song".equals(music.getTrackInfo().getString("Title"))));
        TextView title = shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_title);
        assertTrue(await(() -> "Second song".equals(title.getText().toString())));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(412);
        assertEquals("Second song", shown.extras.getString(Notification.EXTRA_TITLE));

        music.playPreviousTrack();
        assertTrue(await(() -> "First song".equals(music.getTrackInfo().getString("Title")) && "First song".equals(
                ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.tv_title)).getText().toString())));
    }
}
