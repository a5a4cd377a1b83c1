/*
 * Adds a playlist of HeaderMap tracks to the media service, playing each from its "stmURL" value,
 * notifying weakly held TrackListener objects and logging analytics events with how long a track
 * played. changeTrack and reloadTrack go through startTrack, which logs the outgoing track,
 * records a start time and begins asynchronous preparation through playUrl. onCompletion moves to
 * the entry after currentTrack in playlist, or reports that the playlist has ended. Local pause
 * and play broadcasts toggle playback, and userPaused makes play resume only a pause that a
 * broadcast caused. TrackServiceBinder gives bound clients the service instance.
 */
package com.pelnora.selfcare.services;

import app.core.HeaderMap;
import app.core.AnalyticsLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MediaPlayerTrackService extends MediaPlayerService {


    /**
     * Set by startTrack and cleared in onDestroy; it is the key getNextTrack looks up and the
     * source of logged titles.
     */
    private HeaderMap currentTrack;

    public class TrackServiceBinder extends Binder {
        public TrackServiceBinder() {
        }

        public MediaPlayerTrackService getService() {
            return MediaPlayerTrackService.this;
        }
    }

    private final Binder binder2 = new TrackServiceBinder();

    /**
     * Searched by getNextTrack with the list's equals-based indexOf; cleared in onDestroy.
     */
    private final ArrayList playlist = new ArrayList();
    protected List trackListeners = new ArrayList();
    /**
     * Only stored and returned here; playback order comes from currentTrack's position in
     * playlist, not from this index.
     */
    private int playlistIndex = -1;
    private boolean userPaused = false;
    /**
     * Wall-clock milliseconds when startTrack began the current track; each logged duration is
     * measured from it, and pauseTime is the end point used for a paused track.
     */
    private long trackStartTime = 0;
    private long pauseTime = 0;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                try {
                    // A null action throws inside the try and is logged. On pause: an existing
                    // broadcast pause is kept, a playing player is paused and marked, any other
                    // pause is cleared from userPaused, a preparing player is stopped and a
                    // stopped one is ignored.
                    if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.player.pause")) {
                        // userPaused marks playback paused by this broadcast, so a later play broadcast resumes it
                        if (MediaPlayerTrackService.this.getState() == StatefulMediaPlayer.PlaybackState.PAUSED && MediaPlayerTrackService.this.userPaused) {
                            MediaPlayerTrackService.this.userPaused = true;
                            return;
                        }
                        switch (MediaPlayerTrackService.this.getState()) {
                            case PLAYING:
                                MediaPlayerTrackService.this.userPaused = true;
                                MediaPlayerTrackService.this.pausePlayback();
                                return;
                            case PAUSED:
                                MediaPlayerTrackService.this.userPaused = false;
                                return;
                            case PREPARING:
                                MediaPlayerTrackService.this.stopPlayback();
                                return;
                        }
                    } else if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.player.play")) {
                        switch (MediaPlayerTrackService.this.getState()) {

                            // Resumes only a pause this receiver made; a pause from focus loss or
                            // a call is left alone.
                            case PAUSED:
                                if (MediaPlayerTrackService.this.userPaused) {
                                    MediaPlayerTrackService.this.play();
                                    MediaPlayerTrackService.this.userPaused = false;
                                }

                                break;


                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent within this app through it
     * reach controlReceiver.
     */
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnora.selfcare.player.pause");
        intentFilter.addAction("com.pelnora.selfcare.player.play");
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, intentFilter);

    }

    /**
     * Durations are logged before super.onDestroy resets the player: up to now while playing, up
     * to the last pause while paused; a track started at 1000 and paused at 61000 logs 60000.
     * Exceptions are logged, not thrown.
     */
    public void onDestroy() {
        try {
            if (getState() == StatefulMediaPlayer.PlaybackState.PLAYING) {


                if (currentTrack != null) {
                    logEvent("radio streaming", "channel1: " + currentTrack.getString("title") + ", duration1: " + (System.currentTimeMillis() - trackStartTime));
                }
            } else if (getState() == StatefulMediaPlayer.PlaybackState.PAUSED && currentTrack != null) {
                logEvent("radio streaming", "channel2: " + currentTrack.getString("title") + ", duration2: " + (pauseTime - trackStartTime));
            }
            super.onDestroy();
            playlist.clear();
            currentTrack = null;
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } catch (Exception e2) {
            AppLogger.logException(e2);
        }

    }


    /**
     * A null track does nothing. The outgoing track is logged only if it is still playing;
     * currentTrack is set before playUrl so the new title is applied, and endPosition is reset so
     * no end check starts. onTrackLoaded fires once preparation has started, not when playback is
     * ready.
     */
    private void startTrack(HeaderMap headerMap) {
        if (headerMap != null) {
            try {
                if (getState() == StatefulMediaPlayer.PlaybackState.PLAYING && currentTrack != null) {
                    // Logs the time spent on the track that is being replaced, under that
                    // track's title.
                    logEvent("radio streaming", "channel3: " + currentTrack.getString("title") + ", duration: " + (System.currentTimeMillis() - trackStartTime));
                }
                currentTrack = headerMap;
                setEndPosition(0);
                String string = headerMap.getString("stmURL");

                logEvent("radio streaming", "channel4: " + headerMap.getString("title"));
                trackStartTime = System.currentTimeMillis();
                playUrl(string);
                for (int i = 0; i < trackListeners.size(); i++) {
                    Reference reference = (WeakReference) trackListeners.get(i);
                    if (reference.get() != null) {
                        ((TrackListener) reference.get()).onTrackLoaded(null, currentTrack);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void logEvent(String category, String message) {
        AnalyticsLogger.getInstance().logPage(this, category, message);
    }

    public void addTrackListener(TrackListener trackListener) {
        if (indexOfTrackListener(trackListener) == -1) {
            trackListeners.add(new WeakReference(trackListener));
        }
    }

    /**
     * Returns null when currentTrack is not in the list, is the last entry, or the list is empty;
     * for [A, B, C], B gives C and C gives null.
     */
    public HeaderMap getNextTrack() {
        try {
            int indexOf = playlist.indexOf(currentTrack);
            if (indexOf != -1 && indexOf < playlist.size() - 1) {
                return (HeaderMap) playlist.get(indexOf + 1);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    /**
     * Same scheme as indexOfListener: walks from the end, prunes cleared references and matches by
     * identity.
     */
    public int indexOfTrackListener(TrackListener trackListener) {
        for (int size = trackListeners.size() - 1; size >= 0; size--) {
            WeakReference reference = (WeakReference) trackListeners.get(size);
            TrackListener listener = (TrackListener) reference.get();
            if (listener == null) {
                trackListeners.remove(size);
            } else if (listener == trackListener) {
                return size;
            }
        }
        return -1;
    }
    /**
     * Restarts the current track from its URL through startTrack, which also logs the time already
     * played if it was still playing.
     */
    public void reloadTrack() {
        HeaderMap headerMap = currentTrack;
        if (headerMap != null) {
            startTrack(headerMap);
        }
    }

    /**
     * Called from onInfo on video rendering start and from onVideoSizeChanged, so it can fire more
     * than once for a track.
     */
    private void notifyTrackReady() {

        for (int i = 0; i < trackListeners.size(); i++) {
            Reference reference = (WeakReference) trackListeners.get(i);
            if (reference.get() != null) {
                ((TrackListener) reference.get()).onTrackReady(currentTrack);
            }
        }
    }

    /**
     * Listeners see the incoming track before startTrack runs; a null track is still announced but
     * nothing starts.
     */
    public void changeTrack(HeaderMap headerMap) {

        for (int i = 0; i < trackListeners.size(); i++) {
            Reference reference = (WeakReference) trackListeners.get(i);
            if (reference.get() != null) {
                ((TrackListener) reference.get()).onTrackChanging(null, headerMap);
            }
        }


        startTrack(headerMap);
    }

    /**
     * stopPlayback first resets the player to idle, which setSource requires; any failure stops it
     * again and logs the error, so a bad URL leaves the player reset.
     */
    public void playUrl(String url) {
        try {
            stopPlayback();
            setSource(getApplicationContext(), Uri.parse(url), null);
            HeaderMap headerMap = currentTrack;
            if (headerMap != null) {
                setTitle(headerMap.getString("title"));
            }

            prepare2();
        } catch (Exception e) {
            stopPlayback();
            AppLogger.logException(e);
        }
    }
    public void removeTrackListener(TrackListener trackListener) {
        try {
            int indexOfTrackList = indexOfTrackListener(trackListener);
            if (indexOfTrackList != -1) {
                trackListeners.remove(indexOfTrackList);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    public void setPlaylistIndex(int index) {
        playlistIndex = index;
    }



    public IBinder onBind(Intent intent) {
        return binder2;
    }



    /**
     * super stops and resets the player and notifies PlaybackListeners before the track callbacks
     * run. Each finished track is logged, then the next entry starts; only when there is none do
     * listeners get onPlaylistEnded. The counter declared above is used only by the playlist-end
     * loop.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        int i = 0;
        try {
            for (int index = 0; index < trackListeners.size(); index++) {
                Reference reference = (WeakReference) trackListeners.get(index);
                if (reference.get() != null) {
                    ((TrackListener) reference.get()).onTrackFinished(null, currentTrack);
                }
            }
            logEvent("radio streaming", "channel: " + currentTrack.getString("title") + ", duration: " + (System.currentTimeMillis() - trackStartTime));
            HeaderMap nextTrack = getNextTrack();
            if (nextTrack != null) {
                startTrack(nextTrack);
                return;
            }
            while (i < trackListeners.size()) {
                Reference reference = (WeakReference) trackListeners.get(i);
                if (reference.get() != null) {
                    ((TrackListener) reference.get()).onPlaylistEnded(null, currentTrack);
                }
                i++;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The failure is logged before super resets the player and notifies the playback listeners.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (currentTrack != null) {
            logEvent("radio streaming", "channel: " + currentTrack.getString("title") + ", failed: Playback failed");
        }
        return super.onError(mediaPlayer, what, extra);
    }


    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            notifyTrackReady();
        }
        return false;
    }

    /**
     * MediaPlayer reports 0 for width and height when there is no video or the size is not yet
     * known, so only a real size marks the track as ready.
     */
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        super.onVideoSizeChanged(mediaPlayer, width, height);
        if (width != 0 && height != 0) {
            notifyTrackReady();
        }
    }

    /**
     * The pause time is taken after the player pauses and is what onDestroy uses as the end of a
     * paused track.
     */
    public void pausePlayback() {
        super.pausePlayback();
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Every call made from this class passes null for the Vector argument.
     */
    public interface TrackListener {
        void onPlaylistEnded(Vector vector, HeaderMap headerMap);

        void onTrackChanging(Vector vector, HeaderMap headerMap);

        void onTrackFinished(Vector vector, HeaderMap headerMap);

        void onTrackLoaded(Vector vector, HeaderMap headerMap);

        void onTrackReady(HeaderMap headerMap);
    }
}
