/*
 * Wraps a StatefulMediaPlayer in a bound Android service that plays one source at a time and
 * passes its callbacks on to weakly held PlaybackListener objects. A caller sets a source with
 * setSource and then calls prepare2. onPrepared then starts playback, begins a once-a-second
 * progress poll on the main looper and, when endPosition is set, a second poll that ends playback
 * once the position passes it. stopPlayback cancels both polls and resets the player so it can
 * take a new source. Audio focus loss, phone call state and a music-command broadcast can each
 * pause playback, and only call state resumes it; onCreate registers all three and onDestroy
 * releases them and nulls the player.
 */
package com.pelnora.selfcare.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.utils.AppLogger;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;
public class MediaPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, StatefulMediaPlayer.PlaybackStateListener {


    /**
     * Built by initPlayer in onCreate and set to null in onDestroy; getState is the only method
     * here that checks it for null.
     */
    private StatefulMediaPlayer player;


    /**
     * Callbacks that the service relays to every live registered listener; onProgress comes from
     * the one-second poll, and the others come from the matching MediaPlayer or state callback.
     */
    public interface PlaybackListener {
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

        public void onCompletion(MediaPlayer mediaPlayer);

        public void onError(MediaPlayer mediaPlayer, int what, int extra);

        public void onPrepared(MediaPlayer mediaPlayer);

        public void onProgress(int position, int duration);

        public void onStateChanged(StatefulMediaPlayer.PlaybackState state);
    }


    /**
     * Handed out by onBind; it has no methods of its own, so a client that needs to reach the
     * service needs a binder that provides access, as the track subclass does.
     */
    public class ServiceBinder extends Binder {
        public ServiceBinder() {
        }

    }


    /**
     * Both handlers post to the main looper, so the polls run on the main thread, the same thread
     * as the listener calls they make.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    private final Handler completionHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds WeakReference wrappers, not listeners, so registering does not keep the listener's
     * owner alive; cleared references stay in the list until indexOfListener prunes them.
     */
    protected List listeners = new ArrayList();
    /**
     * Reports progress only while playing and only to references that are still set, and it
     * reschedules itself every 1000 ms in every case, so the loop runs until stopProgressUpdates
     * removes it.
     */
    private final Runnable progressRunnable = new Runnable() {
        public void run() {
            if (MediaPlayerService.this.player != null && MediaPlayerService.this.player.isPlaying()) {
                int position = MediaPlayerService.this.player.getCurrentPosition();
                int duration = MediaPlayerService.this.player.getDuration();
                for (int i = 0; i < MediaPlayerService.this.listeners.size(); i++) {
                    Reference reference = (WeakReference) MediaPlayerService.this.listeners.get(i);
                    if (reference.get() != null) {
                        ((PlaybackListener) reference.get()).onProgress(position, duration);
                    }
                }
            }
            // Rescheduled even while paused or stopped, so reporting picks up again as soon as
            // playback resumes, without a new start call.
            MediaPlayerService.this.progressHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Position in milliseconds after which completionRunnable ends playback; onPrepared starts
     * that check only when the value is above 0.
     */
    private long endPosition = 0;
    /**
     * When true, play records the service as foreground, and pausePlayback or stopPlayback then
     * call stopForeground.
     */
    private boolean autoStart = false;
    private boolean foreground = false;
    // Completes playback once the position has passed endPosition.
    private final Runnable completionRunnable = new Runnable() {
        public void run() {
            // Polls again while there is no player, the player is not playing, or the position is
            // at or before endPosition; with endPosition 30000, a position of 30000 waits another
            // second and 31000 reaches onCompletion.
            if (MediaPlayerService.this.player == null || !MediaPlayerService.this.player.isPlaying() || MediaPlayerService.this.player.getCurrentPosition() <= MediaPlayerService.this.endPosition) {
                MediaPlayerService.this.completionHandler.postDelayed(this, 1000);
                return;
            }
            // Not rescheduled on this path: onCompletion calls stopPlayback, which also removes
            // any pending run.
            MediaPlayerService.this.onCompletion(MediaPlayerService.this.player);
        }
    };

    /**
     * A delay of 0 runs the first check on the next turn of the main loop, not inside the caller.
     */
    private void startCompletionCheck() {
        completionHandler.postDelayed(completionRunnable, 0);
    }

    private final Binder binder = new ServiceBinder();


    private String title;


    private void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 0);
    }

    /**
     * Acts only on the flag set through markForeground; passing true to stopForeground also
     * removes the service's notification.
     */
    private void stopForegroundIfActive() {
        if (foreground) {

            stopForeground(true);
            foreground = false;
        }
    }

    private void stopCompletionCheck() {
        completionHandler.removeCallbacks(completionRunnable);
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Set when a call state change paused playback, so the return to idle resumes only a pause
     * that a call caused, not one the user made.
     */
    private boolean pausedByCall = false;


    /**
     * Looked up on first use in registerPhoneListener and kept, so the same manager is used for
     * registering and unregistering.
     */
    private TelephonyManager telephonyManager = null;

    // Pauses playback while a call rings or is active and resumes it once the phone is idle again.
    private void handleCallState(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Only PLAYING sets pausedByCall; PAUSED keeps the flag the ringing left, so an
                // answered call still resumes, and every other state clears it.
                switch (getState()) {
                    case PLAYING:
                        pausedByCall = true;
                        pausePlayback();
                        break;
                    case PAUSED:
                        break;
                    case STOPPED:
                        pausedByCall = false;
                        break;
                    case PREPARING:
                        pausedByCall = false;
                        break;
                }
                break;

            // Resumes only a player that is paused and was paused by a call, then clears the flag
            // in every case.
            case TelephonyManager.CALL_STATE_IDLE:
                /**Device call state: No activity. */
                switch (getState()) {
                    case PAUSED:
                        if (pausedByCall) {
                            play();
                        }
                        break;
                }
                pausedByCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                /**Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.*/
                switch (getState()) {
                    case PLAYING:
                        pausedByCall = true;
                        pausePlayback();
                        break;
                    // A player that was already paused when the phone rings was not paused by this
                    // call, so the flag is cleared and idle will not resume it.
                    case PAUSED:
                        pausedByCall = false;
                        break;
                    case STOPPED:
                        pausedByCall = false;
                        break;
                    case PREPARING:
                        pausedByCall = false;
                        break;
                }


                break;
        }

    }

    /**
     * Joins TelephonyCallback and its CallStateListener in one abstract type, so a single
     * anonymous object can be passed to registerTelephonyCallback.
     */
    private abstract static class CallStateCallback extends TelephonyCallback  implements TelephonyCallback.CallStateListener {

    }

    /**
     * Created only on Android 12 (S) and later, where TelephonyCallback exists; on older versions
     * this field is null and phoneStateListener is used instead.
     */
    private CallStateCallback callStateCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateCallback() {
        public void onCallStateChanged(int state) {
            handleCallState(state);
        }
    } : null;

    /**
     * The pre-S path through TelephonyManager.listen; both paths end in handleCallState.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String str) {
            handleCallState(state);
            super.onCallStateChanged(state, str);
        }
    };




    /**
     * The same object must be passed to request and to abandon for the focus request to be
     * released; set to null on abandon, so the next play builds a new one.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private void abandonAudioFocus2() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
    }

    /**
     * The action commandReceiver is registered for; pauseOtherPlayers sends musicPauseAction, a
     * different action, so this service's own receiver does not catch that broadcast.
     */
    private static String musicCommandAction = "com.sec.android.app.music.musicservicecommand";

    private static String musicPauseAction = "com.sec.android.app.music.musicservicecommand.pause";

    /**
     * Pauses only when the action matches and the "command" extra equals "pause"; other commands
     * and null extras are ignored.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                String command = intent.getStringExtra("command");
                if (MediaPlayerService.getMusicCommandAction().equals(action) && "pause".equals(command)) {
                    MediaPlayerService.this.pausePlayback();
                }
            }
        }
    };


    /**
     * Records the foreground state that stopForegroundIfActive later clears.
     */
    private void markForeground() {

        foreground = true;
    }

    static String getMusicCommandAction() {
        return musicCommandAction;
    }

    /**
     * Walks from the end so that removing a cleared entry does not shift entries still to be
     * visited; matching is by identity, not equals. For [A, cleared, B], a search for A visits B,
     * removes the cleared entry and returns 0.
     */
    public int indexOfListener(PlaybackListener playbackListener) {
        for (int size = this.listeners.size() - 1; size >= 0; size--) {
            Reference reference = (WeakReference) this.listeners.get(size);
            PlaybackListener playbackListener3 = (PlaybackListener) reference.get();
            if (playbackListener3 == null) {
                this.listeners.remove(size);
            } else if (playbackListener3 == playbackListener) {
                return size;
            }
        }
        return -1;
    }

    /**
     * Registers this service for every player callback so the overrides below, and a subclass's
     * overrides, receive them; STREAM_MUSIC matches the stream named in the audio focus request.
     */
    public void initPlayer() {

        this.player = new StatefulMediaPlayer();

        this.player.setStateListener(this);

        this.player.setOnCompletionListener(this);

        this.player.setOnPreparedListener(this);

        this.player.setOnErrorListener(this);

        this.player.setOnSeekCompleteListener(this);

        this.player.setOnBufferingUpdateListener(this);

        this.player.setOnInfoListener(this);

        this.player.setOnVideoSizeChangedListener(this);

        this.player.setScreenOnWhilePlaying(true);
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        for (int i = 0; i < this.listeners.size(); i++) {
            Reference reference = (WeakReference) this.listeners.get(i);
            if (reference.get() != null) {
                ((PlaybackListener) reference.get()).onBufferingUpdate(mediaPlayer, percent);
            }
        }
    }

    /**
     * Stops and resets first, so listeners see a player already back in its reset state;
     * completionRunnable also calls this to end playback at endPosition.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayback();
        for (int i = 0; i < this.listeners.size(); i++) {
            Reference reference = (WeakReference) this.listeners.get(i);
            if (reference.get() != null) {
                ((PlaybackListener) reference.get()).onCompletion(mediaPlayer);
            }
        }
    }

    /**
     * The player must exist before the phone and command listeners are registered, because both
     * may call pausePlayback at once; audio focus is requested here and again on each play.
     */
    public void onCreate() {
        super.onCreate();
        initPlayer();


        registerPhoneListener(PhoneStateListener.LISTEN_CALL_STATE);
        registerCommandReceiver();

        createAudioFocusListener();
        requestAudioFocus2();



    }


    /**
     * Playback is stopped and the player released before the listeners are unregistered;
     * LISTEN_NONE makes registerPhoneListener unregister the S callback or stop listening on older
     * versions.
     */
    public void onDestroy() {
        stopPlayback();
        this.player.release();
        this.player = null;
        super.onDestroy();

        registerPhoneListener(PhoneStateListener.LISTEN_NONE);

        // unregisterReceiver throws if the receiver is not registered; the exception is logged so
        // audio focus is still abandoned afterwards.
        try {
            unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        abandonAudioFocus2();
    }

    /**
     * Reset returns the player to idle so a new source can be set; returning true marks the error
     * as handled, so MediaPlayer does not also call onCompletion.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.player.reset();
        this.player.reset();
        for (int i = 0; i < this.listeners.size(); i++) {
            Reference reference = (WeakReference) this.listeners.get(i);
            if (reference.get() != null) {
                ((PlaybackListener) reference.get()).onError(mediaPlayer, what, extra);
            }
        }
        return true;
    }

    /**
     * Returning false leaves the info event unhandled; the track subclass overrides this to detect
     * video start.
     */
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Listeners hear of preparation before playback starts; play may return early if focus is
     * denied, but the progress poll starts either way.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        for (int i = 0; i < this.listeners.size(); i++) {
            Reference reference = (WeakReference) this.listeners.get(i);
            if (reference.get() != null) {
                ((PlaybackListener) reference.get()).onPrepared(mediaPlayer);
            }
        }
        play();
        startProgressUpdates();
        if (this.endPosition > 0) {
            startCompletionCheck();
        }
        pauseOtherPlayers();
    }

    /**
     * Resumes playback after every seek, even one made while paused.
     */
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        play();
    }

    // Asks the Samsung music player to pause while other music is active.
    private void pauseOtherPlayers() {
        // The broadcast goes out only if other music is active at this moment.
        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
            Intent intent = new Intent(musicPauseAction);
            intent.putExtra("command", "pause");
            sendBroadcast(intent);
        }
    }

    /**
     * Called with LISTEN_CALL_STATE from onCreate and LISTEN_NONE from onDestroy; on S and later
     * the callback is registered only if READ_PHONE_STATE is granted, otherwise calls do not pause
     * playback.
     */
    private void registerPhoneListener(int events) {


        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (events == PhoneStateListener.LISTEN_NONE) {
                    // Stop listening instead of registering the callback again
                    telephonyManager.unregisterTelephonyCallback(callStateCallback);
                    return;
                }

                int per = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);


                if (per == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager.registerTelephonyCallback(getMainExecutor(), callStateCallback);

                }


            } else {

                telephonyManager.listen(phoneStateListener, events);
            }


        }
    }

    /**
     * From Android 13 (TIRAMISU) a receiver flag is required; RECEIVER_EXPORTED lets broadcasts
     * from other apps reach commandReceiver.
     */
    private void registerCommandReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaPlayerService.getMusicCommandAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(commandReceiver, intentFilter);
        }
    }

    /**
     * Uses the stream-based request; a result other than AUDIOFOCUS_REQUEST_GRANTED returns false,
     * and play then does nothing.
     */
    private boolean requestAudioFocus2() {
        return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * An existing listener is kept, so repeated play calls request focus with the same object.
     * Only full and transient loss pause playback; ducking loss changes nothing, and regaining
     * focus does not resume.
     */
    private void createAudioFocusListener() {
        if (audioFocusListener == null) {
            audioFocusListener = focusChange -> {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    pausePlayback();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    pausePlayback();
                }
            };
        }



    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is ignored.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    /**
     * Foreground state is dropped before pausing, so a paused player no longer keeps the service
     * in the foreground.
     */
    public void pausePlayback() {
        stopForegroundIfActive();
        this.player.pause();
    }

    /**
     * Focus is requested on every call; if it is refused, the player stays in its current state
     * and no other apps are asked to pause.
     */
    public void play() {
        createAudioFocusListener();
        if (!requestAudioFocus2()) {
            return;
        }
        if (this.autoStart) {
            markForeground();
        }
        this.player.start();


        pauseOtherPlayers();
    }

    /**
     * Asynchronous: the player is ready only when onPrepared runs, and onPrepared starts playback
     * itself.
     */
    public void prepare2() { this.player.prepareAsync(); }

    /**
     * Uses the identity lookup in indexOfListener, which also prunes cleared entries along the
     * way.
     */
    public void removeListener(PlaybackListener playbackListener) {
        int indexOfListener = indexOfListener(playbackListener);
        if (indexOfListener != -1) {
            this.listeners.remove(indexOfListener);
        }
    }

    /**
     * The header map is not used. Argument, state and security failures are logged and passed on as
     * IOException, so the caller does not go on with a player left without a source.
     */
    public void setSource(Context context, Uri uri, Map map) throws IOException {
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
     * A stopped player is left alone, so repeated calls only cancel the polls. A preparing player
     * is reset without stop; any other player is stopped and then reset, leaving it idle and ready
     * for setSource.
     */
    public void stopPlayback() {
        stopForegroundIfActive();
        stopCompletionCheck();
        stopProgressUpdates();

        if (!this.player.isStopped()) {
            if (this.player.isPreparing()) {
                this.player.reset();
                this.player.reset();
            } else {
                this.player.stop();
                this.player.reset();
                this.player.reset();
            }
        }
    }

    public void onStateChanged(StatefulMediaPlayer.PlaybackState state) {
        for (int i = 0; i < this.listeners.size(); i++) {
            Reference reference = (WeakReference) this.listeners.get(i);
            if (reference.get() != null) {
                ((PlaybackListener) reference.get()).onStateChanged(state);
            }
        }
    }


    /**
     * The identity check prevents duplicates; only a weak reference is kept, so the caller must
     * hold its own strong reference or the listener silently drops out.
     */
    public void addListener(PlaybackListener playbackListener) {
        if (indexOfListener(playbackListener) == -1) {
            this.listeners.add(new WeakReference(playbackListener));
        }
    }

    /**
     * Reports STOPPED once onDestroy has cleared the player, so call handling and subclasses still
     * get a state.
     */
    public StatefulMediaPlayer.PlaybackState getState() {
        StatefulMediaPlayer p = this.player;
        return p == null ? StatefulMediaPlayer.PlaybackState.STOPPED : p.getState();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Milliseconds; a value of 0 disables the end check when the next preparation finishes.
     */
    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}
