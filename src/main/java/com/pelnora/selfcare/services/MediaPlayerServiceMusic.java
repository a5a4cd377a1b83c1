/*
 * Runs a bound Android media service that wraps one MusicPlayer, drives its playback and relays
 * the player's callbacks to weakly held PlaybackListener objects. onCreate looks up the audio
 * manager, creates a Wi-Fi lock, builds the player, starts call-state monitoring and registers the
 * command receiver. A caller sets a data source and calls startPreparing. onPrepared then notifies
 * listeners, starts playback, starts the one-second progress ticker and optionally the
 * end-position check. Audio focus changes, phone calls and external pause broadcasts pause and
 * resume through pausePlayback and startPlayback, which also update the remote control client and
 * the shared PlaybackFlags.paused. onCompletion and onDestroy end playback through stopPlayback.
 */
package com.pelnora.selfcare.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.MusicPlayer;
import com.pelnora.selfcare.receivers.NotificationBroadcast;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.HeaderMap;

import state.PlaybackFlags;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPlayerServiceMusic extends MediaBrowserServiceCompat implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MusicPlayer.PlayerStateListener, AudioManager.OnAudioFocusChangeListener{

    /**
     * Assigned in createPlayer and set to null in onDestroy; getPlayerState checks for null, while
     * most other accessors dereference it directly and so need onCreate to have run.
     */
    private MusicPlayer player;
    /**
     * When true, startPlayback sets the foreground flag, so that stopPlayback later calls
     * stopForeground.
     */
    private boolean preview;
    /**
     * Holds WeakReference wrappers around PlaybackListener objects. Cleared references are removed
     * lazily by indexOfListener, and every fan-out loop skips them.
     */
    protected List listeners;
    /**
     * Acquired in startPreparing and released in stopPlayback; it is not reference counted, so one
     * release frees it however many times it was acquired.
     */
    private WifiManager.WifiLock wifiLock;
    // 0 = focus lost, 1 = ducked, 2 = focus held
    private int audioFocusState;
    /**
     * Static, so every instance and the static helpers share it; it is only assigned in onCreate.
     */
    private static AudioManager audioManager;
    /**
     * Gates the fade-in in startPlayback and the fade-out in setFadeTarget.
     */
    private boolean fadeEnabled;
    private final IntentFilter noisyFilter;

    /**
     * Returned by onBind for every intent.
     */
    private final Binder binder;

    /**
     * commandReceiver pauses only for this action carrying the command "pause". The pause action
     * below is the one sendPauseBroadcast sends, and the play action is registered but never acted
     * on.
     */
    private static String commandAction = "com.sec.android.app.music.musicservicecommand";
    private static String pauseAction = "com.sec.android.app.music.musicservicecommand.pause";
    private static String playAction = "com.sec.android.app.music.musicservicecommand.play";
    BroadcastReceiver commandReceiver;
    /**
     * Set after a pause and after each completed seek; updatePlaybackForFocus compares it with the
     * current position to choose between starting directly and seeking first.
     */
    protected volatile int pausedPosition;
    /**
     * Set when focus is lost while PLAYING and consumed once, when focus is held or ducked again.
     */
    protected boolean resumeAfterFocus;
    /**
     * Keeps noisyReceiver from being registered or unregistered twice.
     */
    private volatile boolean receiverRegistered;
    private boolean foreground;
    /**
     * Both handlers use the main looper, so the ticker and end check run on the main thread.
     */
    private final Handler progressHandler;
    private final Handler endCheckHandler;
    Bitmap artwork;
    /**
     * Created lazily by registerRemoteClient; it stays null if that registration throws, which is
     * why callers check for null again afterwards.
     */
    private RemoteControlClient remoteClient;
    /**
     * End position in milliseconds; zero or less disables the end check started from onPrepared.
     */
    private long endPosition;
    /**
     * Read for the keys "artistName", "PreviewURL" and "downloadurl".
     */
    private HeaderMap trackInfo;
    /**
     * Remembers whether a call interrupted active playback, so that an idle call state can resume
     * it.
     */
    private boolean resumeAfterCall;
    /**
     * Used only below API level S; later levels use callStateCallback.
     */
    PhoneStateListener phoneListener;
    private boolean callMonitorSet;
    /**
     * Null below API level S, because TelephonyCallback only exists from that level on.
     */
    private CallStateCallback callStateCallback;
    private TelephonyManager telephonyManager;
    private String trackTitle;

    /**
     * Only logs the headphone disconnect; it neither pauses nor stops playback.
     */
    private final BroadcastReceiver noisyReceiver;
    /**
     * Receives the service's fan-out of player events; onProgress arrives about once per second
     * while the player is playing.
     */
    public interface PlaybackListener {
        void onBufferingUpdate(MediaPlayer player, int percent);

        void onCompletion(MediaPlayer player);

        void onError(MediaPlayer player, int what, int extra);

        void onPrepared(MediaPlayer player);

        void onStateChanged(MusicPlayer.PlayerState2 state);

        void onProgress(int position, int duration);
    }

    /**
     * Builds the receivers, runnables and callbacks in memory only; system services are looked up
     * later in onCreate, once the service context is attached.
     */
    public MediaPlayerServiceMusic() {
        this.noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        this.binder = new MediaPlayerServiceMusic.LocalBinder();
        this.noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    AppLogger.logInfo("MediaPlayer", "Headphones disconnected.");
                }

            }
        };
        this.progressHandler = new Handler(Looper.getMainLooper());
        this.endCheckHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList();
        this.audioFocusState = 0;
        this.fadeEnabled = false;
        // Any other action or command value is ignored, so the pause broadcast this service sends,
        // which uses a different action, does not pause the service itself.
        this.commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String command = intent.getStringExtra("command");
                if(commandAction.equals(action) && "pause".equals(command)) {
                    pausePlayback();
                }
            }
        };
        // Reports position and duration to each live listener, then re-posts itself. Thirty
        // seconds of playback therefore give about thirty onProgress calls.
        this.progressTicker = new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlaying()) {
                    int pos = player.getCurrentPosition();
                    int duration = player.getDuration();
                    Iterator iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
                        if(l != null) {
                            l.onProgress(pos, duration);
                        }
                    }
                }

                // Re-posts even while paused or stopped, so the chain only ends when
                // stopProgressTicker removes it.
                progressHandler.postDelayed(this, 1000L);
            }
        };
        this.endPosition = 0L;
        this.preview = false;
        this.foreground = false;
        // Polls once per second, so completion can fire up to a second late. With endPosition
        // 30000 and a position of 30500 it calls onCompletion and stops re-posting; otherwise it
        // keeps polling.
        this.endCheckTask = new Runnable() {
            @Override
            public void run() {
                // Treat playback past the end position as completion
                if (player != null && player.isPlaying() && player.getCurrentPosition() > endPosition) {
                    onCompletion(player);
                } else {
                    endCheckHandler.postDelayed(this, 1000L);
                }

            }
        };
        this.telephonyManager = null;
        this.resumeAfterCall = false;
        // Delegates to handleCallState before calling the superclass implementation; the incoming
        // number is not used.
        this.phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                handleCallState(state);
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        this.callMonitorSet = false;
        this.callStateCallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.S?null:new CallStateCallback() {
            @Override
            public void onCallStateChanged(int callState) {
                handleCallState(callState);
            }
        };
    }

    /**
     * Registers this service for every player callback and sets the stream type and wake mode. It
     * must run before any other player method, and onCreate calls it.
     */
    public void createPlayer() {
        this.player = new MusicPlayer();
        this.player.setContext(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnSeekCompleteListener(this);
        this.player.setOnBufferingUpdateListener(this);
        this.player.setOnInfoListener(this);
        this.player.setOnVideoSizeChangedListener(this);
        this.player.setScreenOnWhilePlaying(true);
        this.player.setAudioStreamType(3);
        this.player.setWakeMode(this.getApplicationContext(), 1);
    }

    /**
     * Returns whatever setTrackInfo last stored; metadata updates and the speed change read their
     * keys from it.
     */
    public HeaderMap getTrackInfo() {
        return this.trackInfo;
    }

    public boolean isPrepared() {
        return this.player.isPrepared();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public boolean isBuffering() {
        return this.player.isBuffering();
    }

    public boolean isSeekable() {
        return this.player.isSeekable();
    }

    public int getPlaybackPosition() {
        return this.player.getCurrentPosition();
    }

    public int getTrackDuration() {
        return this.player.getDuration();
    }

    /**
     * Reports STOPPED when the player has been released, so call and focus handling still work
     * after onDestroy.
     */
    public MusicPlayer.PlayerState2 getPlayerState() {
        return this.player == null?MusicPlayer.PlayerState2.STOPPED:this.player.getState();
    }

    public boolean isPreview() {
        return this.preview;
    }

    public MusicPlayer getPlayer() {
        return this.player;
    }

    /**
     * Reads the position after pausing so that a later focus regain resumes from that point. It
     * creates the remote client if needed and sets the shared paused flag only when a client
     * exists.
     */
    public void pausePlayback() {
        this.player.pause();
        this.pausedPosition = this.player.getCurrentPosition();
        this.unregisterNoisyReceiver();
        if(this.remoteClient == null) {
            this.registerRemoteClient();
        }

        if(this.remoteClient != null) {
            PlaybackFlags.paused = true;
            this.remoteClient.setPlaybackState(2);
        }

    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Preparation finishes asynchronously in onPrepared, which starts playback. A data source must
     * be set first. The Wi-Fi lock stays held until stopPlayback.
     */
    public void startPreparing() {
        this.player.prepareAsync();
        this.wifiLock.acquire();
    }

    /**
     * Idempotent thanks to receiverRegistered; it is called on each focus update and each
     * completed seek.
     */
    protected void registerNoisyReceiver() {
        if(!this.receiverRegistered) {
            this.registerReceiver(this.noisyReceiver, this.noisyFilter);
            this.receiverRegistered = true;
        }

    }

    /**
     * Clears the focus state only when the abandon request is granted; otherwise the previous
     * value stays.
     */
    protected void releaseAudioFocus() {
        if(audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocusState = 0;
        }

    }

    /**
     * Returns the index of the listener or -1. For [A, cleared, B], searching for A checks B,
     * drops the cleared entry, then returns 0.
     */
    public int indexOfListener(MediaPlayerServiceMusic.PlaybackListener listener) {
        // Walks backwards so cleared references can be dropped on the way
        for(int i = this.listeners.size() - 1; i >= 0; --i) {
            MediaPlayerServiceMusic.PlaybackListener currentListener = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)this.listeners.get(i)).get();
            if(currentListener == null) {
                this.listeners.remove(i);
            } else if(currentListener == listener) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses indexOfListener, so cleared references behind the match are pruned as a side effect.
     */
    public void removeListener(MediaPlayerServiceMusic.PlaybackListener listener) {
        int index = this.indexOfListener(listener);
        if(index != -1) {
            this.listeners.remove(index);
        }

    }

    /**
     * A completed seek triggers onSeekComplete, which starts playback, so seeking while paused
     * also resumes.
     */
    public void seekTo(int position) {
        this.player.seekTo(position);
    }

    public void setTrackInfo(HeaderMap trackInfo) {
        this.trackInfo = trackInfo;
    }

    /**
     * Called by updatePlaybackForFocus after each focus change, as well as through the
     * PlayerStateListener interface.
     */
    @Override
    public void onPlayerStateChanged(MusicPlayer.PlayerState2 state) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
            if(l != null) {
                l.onStateChanged(state);
            }
        }

    }

    // Asks other music players to pause while this one plays
    private void sendPauseBroadcast() {
        AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        if(am.isMusicActive()) {
            Intent i = new Intent(pauseAction);
            i.putExtra("command", "pause");
            this.sendBroadcast(i);
        }

    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    /**
     * Runs on the main looper; the first step comes 100 ms after the call, and the player volume
     * is not reset before that. It expects a positive duration.
     */
    public static void fadeIn(final MediaPlayer player, int FADE_DURATION) {
        // Target is full player volume, since MediaPlayer.setVolume takes a scalar applied on top
        // of the stream volume.
        float targetVolume = 1.0F;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            private float elapsed = 0.0F;
            private float lastVolume = 0.0F;

            @Override
            public void run() {
                this.elapsed += 100.0F;
                // Linear ramp in 100 ms steps; with 5000 ms and target 1.0 the first step sets
                // 0.02 and the fiftieth sets 1.0.
                this.lastVolume = targetVolume * this.elapsed / (float)FADE_DURATION;
                player.setVolume(this.lastVolume, this.lastVolume);
                // Stops once the elapsed time reaches the duration, leaving the volume at its last
                // computed value.
                if(this.elapsed < (float)FADE_DURATION) {
                    handler.postDelayed(this, 100L);
                }

            }
        }, 100L);
    }

    /**
     * Starts a fadeOut of the given length on the current player, but only when fading is enabled;
     * playback is not paused or stopped when the ramp ends.
     */
    public void setFadeTarget(int FADE_DURATION) {
        if(this.fadeEnabled) {
            fadeOut(this.getPlayer(), FADE_DURATION);
        }

    }

    /**
     * Counts down from the duration in 100 ms ticks on the main looper; the final tick sets volume
     * 0 while the player keeps running.
     */
    public static void fadeOut(final MediaPlayer player, int FADE_DURATION) {
        float deviceVolume = 1.0F;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            private float remaining;
            private float lastVolume;

            {
                // Runs in the anonymous class's initializer so that the countdown starts from the
                // full duration.
                this.remaining = (float) FADE_DURATION;
                this.lastVolume = 0.0F;
            }

            @Override
            public void run() {
                this.remaining -= 100.0F;
                // Mirror of fadeIn: with 2000 ms the steps go 0.95, 0.9 … 0 after twenty ticks.
                this.lastVolume = deviceVolume * this.remaining / (float) FADE_DURATION;
                player.setVolume(this.lastVolume, this.lastVolume);
                // Ends the chain once the remaining time reaches zero or below.
                if (this.remaining > 0.0F) {
                    handler.postDelayed(this, 100L);
                }

            }
        }, 100L);
    }

    /**
     * Returns the music stream volume as a fraction, for example 7 of 15 gives about 0.47. Any
     * exception, including one from the static manager not yet being assigned, is logged and
     * yields 0.
     */
    public static float getCurrentVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            return (float)volume / (float)maxVolume;
        } catch (Exception e) {
            AppLogger.logException(e);
            return 0.0F;
        }
    }

    /**
     * Wraps the player's runtime exceptions in IOException so callers handle a single checked
     * type; each one is logged first.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        try {
            this.player.setDataSource(context, uri);
        } catch (IllegalArgumentException e) {
            AppLogger.logException(e);
            throw new IOException(e);
        } catch (IllegalStateException e) {
            AppLogger.logException(e);
            throw new IOException(e);
        } catch (SecurityException e) {
            AppLogger.logException(e);
            throw new IOException(e);
        }

    }

    /**
     * Logs and swallows IllegalArgumentException and IllegalStateException, so only an IOException
     * from the player reaches the caller.
     */
    public void setDataSourceFd(FileDescriptor fd) throws IOException {
        try {
            this.player.setDataSource(fd);
        } catch (IllegalArgumentException e) {
            AppLogger.logException(e);
        } catch (IllegalStateException e) {
            AppLogger.logException(e);
        }

    }

    /**
     * A null root means MediaBrowserServiceCompat refuses browser connections.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    /**
     * Must be set before preparation finishes, because onPrepared decides whether to start the end
     * check.
     */
    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    private final Runnable progressTicker;
    private final Runnable endCheckTask;

    /**
     * Runs on a worker thread started by fetchArtworkAsync. Album and artist both take
     * "artistName", and artwork is downloaded from "PreviewURL" through a Firebase-instrumented
     * connection. The launcher icon is used when decoding yields null. Any exception, such as a
     * missing track info or a network failure, skips the apply call and the focus request that
     * follow, so no metadata is shown.
     */
    private void updateRemoteMetadata() {
        try {
            RemoteControlClient.MetadataEditor metadataEditor = this.remoteClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, this.getTrackInfo().getString("artistName"));
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, this.getTrackInfo().getString("artistName"));
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.trackTitle);
            URL url = new URL(this.getTrackInfo().getString("PreviewURL"));
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try (InputStream in = urlConnection.getInputStream()) {
                this.artwork = BitmapFactory.decodeStream(in);
            }
            if (this.artwork == null) {
                this.artwork = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            }

            metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, this.artwork);
            metadataEditor.apply();
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Does nothing without a remote client; startPlayback calls it before creating the client, so
     * a start that first creates the client skips the metadata update.
     */
    private void fetchArtworkAsync() {
        try {
            if(this.remoteClient == null) {
                return;
            }

            (new Thread(this::updateRemoteMetadata)).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Below API level S, the events mask goes straight to listen, and LISTEN_NONE stops updates.
     * On S and above, only LISTEN_NONE versus anything else matters, and registration is quietly
     * skipped without the READ_PHONE_STATE permission.
     */
    private void listenForCallState(int events) {
        if(this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if(this.telephonyManager != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(events == PhoneStateListener.LISTEN_NONE) {
                    // No events requested: stop receiving call state changes
                    this.telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
                } else {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        this.telephonyManager.registerTelephonyCallback(this.getMainExecutor(), this.callStateCallback);
                    }
                }
            } else {
                this.telephonyManager.listen(this.phoneListener, events);
            }
        }

    }

    /**
     * Registers all three command actions on one receiver; onDestroy unregisters it.
     */
    private void registerCommandReceiver() {
        IntentFilter iF = new IntentFilter();
        iF.addAction(commandAction);
        iF.addAction(pauseAction);
        iF.addAction(playAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 2 = RECEIVER_EXPORTED, the commands come from other apps
            this.registerReceiver(this.commandReceiver, iF, 2);
        } else {
            this.registerReceiver(this.commandReceiver, iF);
        }

    }

    /**
     * Creates the client once, with a media-button PendingIntent aimed explicitly at the
     * NotificationBroadcast component in this package. On R and above that intent is immutable.
     * The transport flags are reapplied on every call. Exceptions are logged and leave
     * remoteClient as it was.
     */
    private void registerRemoteClient() {
        try {
            ComponentName remote = new ComponentName(this.getApplicationContext(), (new NotificationBroadcast()).getClassName());
            if(this.remoteClient == null) {
                audioManager.registerMediaButtonEventReceiver(remote);
                Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                intent.setComponent(remote);
                intent.setPackage("com.pelnora.selfcare");
                PendingIntent pi;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getBroadcast(this, 0, intent, 0);
                }

                this.remoteClient = new RemoteControlClient(pi);
                audioManager.registerRemoteControlClient(this.remoteClient);
            }

            // previous, play, play/pause, pause, stop and next keys
            this.remoteClient.setTransportControlFlags(189);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Called from onPrepared, onSeekComplete, handleCallState and onStartCommand paths. It starts
     * the player before fading, asking other players to pause, loading metadata and publishing the
     * playing state. markForeground only records a flag; it does not call startForeground.
     */
    public void startPlayback() {
        if(this.preview) {
            this.markForeground();
        }

        this.player.start();
        if(this.fadeEnabled) {
            fadeIn(this.player, 5000);
        }

        this.sendPauseBroadcast();
        this.fetchArtworkAsync();
        if(this.remoteClient == null) {
            this.registerRemoteClient();
        }

        if(this.remoteClient != null) {
            PlaybackFlags.paused = false;
            this.remoteClient.setPlaybackState(3);
        }

    }

    /**
     * Runs on completion and destroy: it leaves the foreground, cancels both timers, stops and
     * resets the player, frees the Wi-Fi lock and drops the noisy receiver. It does not release
     * audio focus or change the remote client state.
     */
    public void stopPlayback() {
        this.stopForegroundIfNeeded();
        this.stopEndCheck();
        this.stopProgressTicker();
        // Stop and reset run for every source, so playback ends and a new data source can be set.
        // A buffering player has not started, so it is reset without calling stop.
        if(this.player.isBuffering()) {
            this.player.reset();
            this.player.reset();
        } else {
            this.player.stop();
            this.player.reset();
            this.player.reset();
        }

        if(this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }

        this.unregisterNoisyReceiver();
    }

    private void markForeground() {
        this.foreground = true;
    }

    /**
     * Passing true also removes the foreground notification.
     */
    private void stopForegroundIfNeeded() {
        if(this.foreground) {
            this.stopForeground(true);
            this.foreground = false;
        }

    }

    /**
     * A zero delay runs the first check on the next pass of the main loop.
     */
    private void startEndCheck() {
        this.endCheckHandler.postDelayed(this.endCheckTask, 0L);
    }

    private void stopEndCheck() {
        this.endCheckHandler.removeCallbacks(this.endCheckTask);
    }

    private void startProgressTicker() {
        this.progressHandler.postDelayed(this.progressTicker, 0L);
    }

    private void stopProgressTicker() {
        this.progressHandler.removeCallbacks(this.progressTicker);
    }

    /**
     * Exceptions from unregistering are logged rather than thrown, so teardown continues.
     */
    private void unregisterNoisyReceiver() {
        try {
            if(this.receiverRegistered) {
                this.unregisterReceiver(this.noisyReceiver);
                this.receiverRegistered = false;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Has no effect unless the player is playing. On API level M and above it keeps the current
     * playback params and changes only the speed.
     */
    public void setPlaybackSpeed(float speedOfPlay) {
        try {
            if(this.player.isPlaying()) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.player.setPlaybackParams(this.player.getPlaybackParams().setSpeed(speedOfPlay));
                } else {
                    AudioAttributes audioAttributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                    SoundPool pool = (new SoundPool.Builder()).setMaxStreams(10).setAudioAttributes(audioAttributes).build();
                    int songId = pool.load(this.getTrackInfo().getString("downloadurl"), 1);
                    float maxVolume = (float)((AudioManager)this.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamId = pool.play(songId, maxVolume, maxVolume, 1, 0, speedOfPlay);
                    pool.setRate(streamId, speedOfPlay);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    // state: 0 = idle, 1 = ringing, 2 = off-hook
    private void handleCallState(int state) {
        // Example: ringing while PLAYING sets the flag and pauses; off-hook while PAUSED keeps the
        // flag; idle while PAUSED starts playback again. Ringing while PAUSED, STOPPED or
        // PREPARING clears the flag, so a user pause survives the call.
        if(state == TelephonyManager.CALL_STATE_RINGING) {
            switch(this.getPlayerState()) {
                case PLAYING:
                    this.resumeAfterCall = true;
                    this.pausePlayback();
                    break;
                case PAUSED:
                    this.resumeAfterCall = false;
                    break;
                case STOPPED:
                    this.resumeAfterCall = false;
                    break;
                case PREPARING:
                    this.resumeAfterCall = false;
                    break;
                default:
                    break;
            }
        } else if(state == TelephonyManager.CALL_STATE_IDLE) {
            switch(this.getPlayerState()) {
                case PAUSED:
                    if(this.resumeAfterCall) {
                        this.startPlayback();
                    }
                    break;
                default:
                    break;
            }
            // Cleared on every idle state, so a later call cannot resume on stale information.
            this.resumeAfterCall = false;
        } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
            switch(this.getPlayerState()) {
                case PLAYING:
                    this.resumeAfterCall = true;
                    this.pausePlayback();
                    break;
                case PAUSED:
                    // Keeps the flag set while ringing, so the end of the call still resumes.
                    break;
                case STOPPED:
                    this.resumeAfterCall = false;
                    break;
                case PREPARING:
                    this.resumeAfterCall = false;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * With no focus it pauses active playback. Ducked focus lowers the volume to 0.2, and held
     * focus restores it to 1.0. If the position still equals pausedPosition, for example 42000 and
     * 42000, the player starts directly. Otherwise it seeks back, and onSeekComplete starts
     * playback. Listeners get the resulting state in every case.
     */
    private void updatePlaybackForFocus() {
        if(this.audioFocusState == 0) {
            if(this.getPlayerState() == MusicPlayer.PlayerState2.PLAYING) {
                this.pausePlayback();
            }
        } else {
            this.registerNoisyReceiver();
            if(this.audioFocusState == 1) {
                this.player.setVolume(0.2F, 0.2F);
            } else if(this.player != null) {
                this.player.setVolume(1.0F, 1.0F);
            }

            if(this.resumeAfterFocus) {
                if(this.player != null && !this.player.isPlaying()) {
                    if(this.pausedPosition == this.player.getCurrentPosition()) {
                        this.player.start();
                    } else {
                        this.player.seekTo(this.pausedPosition);
                    }
                }

                this.resumeAfterFocus = false;
            }
        }

        this.onPlayerStateChanged(this.getPlayerState());
    }

    /**
     * Ducking does not set resumeAfterFocus, so only a full or transient loss during playback
     * resumes later. Unsupported values are logged, and the focus update still runs with the
     * previous state.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // transient loss, playback may continue at lower volume
                this.audioFocusState = 1;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                this.audioFocusState = 0;
                MusicPlayer.PlayerState2 state = this.getPlayerState();
                if(state == MusicPlayer.PlayerState2.PLAYING) {
                    this.resumeAfterFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                this.audioFocusState = 2;
                break;
            default:
                AppLogger.logInfo("MediaPlayerService", "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
                break;
        }

        this.updatePlaybackForFocus();
    }

    /**
     * Records the outcome without calling updatePlaybackForFocus, so playback is not paused or
     * resumed here.
     */
    protected void requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocusState = 2;
        } else {
            this.audioFocusState = 0;
        }

    }

    /**
     * Duplicates are ignored. Because only a weak reference is stored, the caller must keep its
     * own strong reference or the listener silently disappears.
     */
    public void addListener(MediaPlayerServiceMusic.PlaybackListener listener) {
        if(this.indexOfListener(listener) == -1) {
            this.listeners.add(new WeakReference(listener));
        }

    }

    public void setTrackTitle(String title) {
        this.trackTitle = title;
    }

    /**
     * Forwards buffering percentages unchanged to each live listener.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
            if(l != null) {
                l.onBufferingUpdate(mp, percent);
            }
        }

    }

    /**
     * Also reached from the end check. Playback is stopped and reset before listeners are told, so
     * they see a reset player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.stopPlayback();
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
            if(l != null) {
                l.onCompletion(mp);
            }
        }

    }

    /**
     * audioManager is assigned first because the later steps and the static helpers rely on it.
     * The Wi-Fi lock is made non-counted before createPlayer builds the player.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        this.wifiLock = ((WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "uAmp_lock");
        this.wifiLock.setReferenceCounted(false);
        this.createPlayer();
        this.listenForCallState(PhoneStateListener.LISTEN_CALL_STATE);
        this.registerCommandReceiver();
    }

    /**
     * stopPlayback must run before release, and player is null afterwards. Each later teardown
     * step has its own try block, so one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopPlayback();
        this.player.release();
        this.player = null;
        this.listenForCallState(PhoneStateListener.LISTEN_NONE);

        try {
            this.unregisterReceiver(this.commandReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            this.releaseAudioFocus();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if(this.remoteClient != null) {
                audioManager.unregisterRemoteControlClient(this.remoteClient);
                audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.getApplicationContext(), (new NotificationBroadcast()).getClassName()));
                this.remoteClient = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            this.unregisterNoisyReceiver();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow it with
     * onCompletion; listeners are notified after the reset.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.player.reset();
        this.player.reset();
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
            if(l != null) {
                l.onError(mp, what, extra);
            }
        }

        return true;
    }

    /**
     * Returning false leaves every info event unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Listeners hear onPrepared before playback starts. The end check runs only for a positive
     * endPosition. Any exception is logged, which can leave playback or the ticker unstarted.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                MediaPlayerServiceMusic.PlaybackListener l = (MediaPlayerServiceMusic.PlaybackListener)((WeakReference)iterator.next()).get();
                if(l != null) {
                    l.onPrepared(mp);
                }
            }

            this.startPlayback();
            this.startProgressTicker();
            if(this.endPosition > 0L) {
                this.startEndCheck();
            }

            this.sendPauseBroadcast();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Every completed seek re-registers the noisy receiver and starts playback.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        this.pausedPosition = mp.getCurrentPosition();
        this.registerNoisyReceiver();
        this.startPlayback();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result result) {
    }

    /**
     * Returns the LocalBinder for every intent instead of delegating to the
     * MediaBrowserServiceCompat binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Every start command makes sure the remote client exists; the return value comes from the
     * restart-mode constants.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.registerRemoteClient();
        return 1;
    }

    /**
     * Declares nothing beyond a constructor, so bound clients receive only a plain Binder.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }
    }

    /**
     * Joins TelephonyCallback with its CallStateListener so that one object can be passed to
     * registerTelephonyCallback. The private constructor leaves the anonymous subclass in this
     * class as its only instance.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private CallStateCallback() {
        }
    }
}
