/*
 * Drives the media-style notification and foreground status for the music service kept in the
 * static service field, which NotificationBroadcast also reads. startNotification snapshots the
 * current track and state and builds a notification; only if that succeeds does it register as
 * track listener, playback listener and receiver for the five notification actions, then call
 * startForeground. stopNotification undoes those steps. Track-start, state and queue callbacks
 * rebuild the notification under id 412, artwork arrives asynchronously and refreshes it, and
 * sideways shakes skip tracks with a three-second cooldown.
 */
package com.pelnora.selfcare.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CastController;
import com.pelnora.selfcare.controls.MusicPlayer;
import com.pelnora.selfcare.utils.AppLogger;

import listeners.MediaEventListener;

import helpers.ImageLoader2;
import app.core.HeaderMap;
import app.core.SecurePrefs;

import java.util.Vector;


/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaPlayerService. Issues notifications
 * to notify the user of what's streaming and provide playback
 * controls.
 */
public class MediaNotificationManager extends BroadcastReceiver implements MediaPlayerTrackServiceMusic.TrackListener, MediaPlayerServiceMusic.PlaybackListener, MediaEventListener {

    /**
     * Static and overwritten by each constructor call, so the most recently created manager
     * decides which service every static reader, including NotificationBroadcast, talks to.
     */
    public static MediaPlayerTrackServiceMusic service = null;

    /**
     * All five PendingIntents share request code 100 but carry different actions, so the system
     * treats them as distinct intents rather than one replacing another.
     */
    private final PendingIntent pendingPlay;
    private final PendingIntent pendingPause;
    private final PendingIntent pendingPrevious;
    private final PendingIntent pendingNext;
    private final PendingIntent pendingStop;
    private final NotificationManagerCompat notificationManager;

    /**
     * buildNotification returns null until both this and currentMedia are non-null.
     */
    private MusicPlayer.PlayerState2 playbackState;
    private HeaderMap currentMedia;

    private MediaSessionCompat.Token sessionToken;
    /**
     * True only between a successful startNotification and the next stopNotification; it gates
     * artwork refreshes and the foreground branch of updateForegroundState.
     */
    private boolean isForeground = false;

    /**
     * Cleared after a shake skips a track and set again by a delayed callback, so one shake
     * gesture cannot trigger several skips.
     */
    private boolean shakeReady = true;

    private Context context = null;

    public MediaNotificationManager(MediaPlayerTrackServiceMusic service) throws RemoteException {


        this.service = service;
        context = service.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(service);

        String pkg = MediaNotificationManager.service.getPackageName();

        // On Android 11 and above the intent is immutable; below that FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent with the same action.
        PendingIntent intent = PendingIntent.getBroadcast(MediaNotificationManager.service,
                100, new Intent("com.example.android.uamp.pause").setPackage(pkg),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        pendingPause = intent;

        intent = PendingIntent.getBroadcast(MediaNotificationManager.service,
                100, new Intent("com.example.android.uamp.play").setPackage(pkg),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        pendingPlay = intent;

        intent = PendingIntent.getBroadcast(MediaNotificationManager.service,
                100, new Intent("com.example.android.uamp.prev").setPackage(pkg),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        pendingPrevious = intent;

        intent = PendingIntent.getBroadcast(MediaNotificationManager.service,
                100, new Intent("com.example.android.uamp.next").setPackage(pkg),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        pendingNext = intent;

        intent = PendingIntent.getBroadcast(MediaNotificationManager.service,
                100, new Intent("com.example.android.uamp.stop_cast").setPackage(pkg),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        pendingStop = intent;

        // Clears every notification this app has posted before the first media notification is
        // issued.
        notificationManager.cancelAll();
    }

    /**
     * Reads the service's live player state rather than the playbackState field, so the button
     * matches the player even if a state callback has not yet arrived.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (service.getPlayerState() == MusicPlayer.PlayerState2.PLAYING) {
            label = service.getString(R.string.label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = pendingPause;
        } else {
            label = service.getString(R.string.label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = pendingPlay;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Called on every build; creating a channel whose id already exists does not add a duplicate,
     * and the id must match the one passed to the builder in buildNotification.
     */
    private void createNotificationChannel() {
        if (context == null) {
            context = MediaNotificationManager.service.getApplicationContext();
        }
        // The notification channel is only created on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Media playback";
            String channelId = "media_playback_channel";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setDescription("Media playback controls");
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager notifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.createNotificationChannel(notificationChannel);
            AppLogger.logInfo("NOTIFICATION", "NOTIFICATION: BADGE SET MediaNotificationManager");
        }
    }

    /**
     * On Android 11 and above FLAG_UPDATE_CURRENT swaps in the newest track extras on the existing
     * PendingIntent; below that the previous one is cancelled and replaced.
     */
    private PendingIntent createContentIntent(HeaderMap trackDisplayed) {
        Intent openUI = new Intent(service, Pelnora.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra("com.example.android.uamp.EXTRA_START_FULLSCREEN", true);
        if (trackDisplayed != null) {
            openUI.putExtra("com.example.android.uamp.CURRENT_MEDIA_DESCRIPTION", trackDisplayed);
        }
        return PendingIntent.getActivity(service, 100, openUI,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
    }


    private Notification buildNotification() {
        if (currentMedia == null || playbackState == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "media_playback_channel");

        // The compact view shows the play/pause and the close actions
        int closeSlot = 2;
        int playPauseSlot;
        int closeSlotWithoutNext;

        // If skip to prev action is enabled
        HeaderMap prevMedia = null;
        prevMedia = service.getPreviousItem();
        if (prevMedia != null) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    service.getString(R.string.label_previous), pendingPrevious);
            playPauseSlot = 1;
            closeSlotWithoutNext = 2;
        } else {
            playPauseSlot = 0;
            closeSlotWithoutNext = 1;
        }


        addPlayPauseAction(builder);

		/* If skip to next action is enabled */

        if (service.getNextItem() != null) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    service.getString(R.string.label_next), pendingNext);
        } else {
            closeSlot = closeSlotWithoutNext;
        }

        // Both neighbours present pushes close to the fourth action, index 3.
        if (service.getNextItem() != null && service.getPreviousItem() != null) {
            closeSlot = 3;
        }

        Bitmap image = null;
        // A non-empty URL uses the cached bitmap or, failing that, the launcher icon as a
        // placeholder; an empty URL leaves no large icon and skips the asynchronous load.
        String artwork = currentMedia.getString("PreviewURL");

        if (artwork.length() > 0) {
            image = ImageLoader2.getInstance().getCachedBitmap(artwork);
            if (image == null) {
                image = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
            }
        } else {
            artwork = null;
        }

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close_black_24dp,
                service.getString(R.string.stop_casting), pendingStop));

        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseSlot, closeSlot).setMediaSession(sessionToken)
        ).setColor(ContextCompat.getColor(service, R.color.red))
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentIntent(createContentIntent(currentMedia)) // set the PendingIntent to launch the user interface in the notification
                .setContentTitle(currentMedia.getString("Title")) // set the title of the track
                .setContentText(currentMedia.getString("artistName")) // set the artist name of the track
                .setLargeIcon(image); // set the artwork of the track

        // Must run before build so the chronometer, ongoing flag and foreground status are settled
        // for this notification.
        updateForegroundState(builder);

        if (artwork != null) {
            // The builder is handed on so the callback can re-post the same notification with the
            // downloaded bitmap.
            loadArtwork(artwork, builder);
        }

        if (CastController.isAvailable(context)) {
            if (!CastController.isConnected()) {
                CastController.connect(this);
            }
        }

        return builder.build();
    }

    /**
     * The loaded image is posted only if the manager is still foreground and the current track's
     * PreviewURL still equals the loaded URL, so a late download for an earlier track is dropped.
     */
    private void loadArtwork(String url, NotificationCompat.Builder notification) {
        ImageLoader2.getInstance().load(url, new ImageLoader2.LoadCallback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap, Bitmap bitmap1) {
                if (currentMedia != null && isForeground) {
                    if (currentMedia.getString("PreviewURL") != null && currentMedia.getString("PreviewURL").equals(loadedUrl)) {
                        notification.setLargeIcon(bitmap);
                        // Same id as startForeground, so this replaces the foreground notification
                        // instead of adding a second one.
                        notificationManager.notify(
                                412,
                                notification.build());
                    }
                }
            }

            @Override
            public void onError(String loadedUrl, Exception e) {

            }
        });
    }


    private void updateForegroundState(NotificationCompat.Builder builder) {
        // startNotification builds before it sets isForeground, so its first notification always
        // takes this branch: no chronometer and stopForeground(true) just before startForeground
        // is called.
        if (playbackState == null || !isForeground) {
            builder.setWhen(0L)
                    .setShowWhen(false).setUsesChronometer(false);
            service.stopForeground(true);
            return;
        } else {
            if (service.getPlayerState() == MusicPlayer.PlayerState2.PLAYING
                    && service.getTrackDuration() >= 0) {
                // The chronometer runs only while playing with a non-negative duration; otherwise
                // it is switched off, and no timestamp is shown in either case.
                builder.setWhen(0L).setShowWhen(false).setUsesChronometer(true);
            } else {
                builder.setWhen(0)
                        .setShowWhen(false).setUsesChronometer(false);
            }
        }
        // Ongoing only while playing, so a paused notification can be swiped away.
        builder.setOngoing(service.getPlayerState() == MusicPlayer.PlayerState2.PLAYING);
    }

    /**
     * Both enable methods reset the single shared flag; they are posted three seconds after a
     * shake-triggered skip.
     */
    private void enableShakeForward() {
        shakeReady = true;
    }

    private void enableShakeBackward() {
        shakeReady = true;
    }

    /**
     * Round to certain number of decimals
     */
    public static float roundTo(float d, int decimalPlace) {
        float pow = (float) Math.pow(10, decimalPlace);
        return (float) Math.round(d * pow) / pow;
    }

    public void stopNotification() {
        // Clearing isForeground first makes any artwork callback that lands later skip its
        // re-post.
        if (isForeground) {
            isForeground = false;
            service.removeTrackListener(this);
            service.removeListener(this);
            try {
                // Cancel and unregister share one try, so an IllegalArgumentException from
                // unregistering does not stop stopForeground below.
                notificationManager.cancel(412);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            service.stopForeground(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onProgress(int currentPosition, int duration) {
    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    @Override
    public void onTrackCompleted(Vector queue, HeaderMap mediaItem) {

    }

    @Override
    public void onStateChanged(MusicPlayer.PlayerState2 state) {
        playbackState = state;
        // A STOPPED state is recorded but posts nothing, leaving removal of the notification to
        // stopNotification.
        if (state != MusicPlayer.PlayerState2.STOPPED) {
            Notification notification = buildNotification();
            if (notification != null) {
                notificationManager.notify(
                        412,
                        notification);
            }
        }
    }

    @Override
    public void onError(MediaPlayer player, int what, int extra) {

    }

    @Override
    public void onShake(float x, float y, float z) {

        // Shake control counts as enabled when the stored value is "true" in any case, or empty or
        // whitespace only.
        boolean flag = SecurePrefs.getInstance(context).getString("shakeenabled").equalsIgnoreCase("true") || SecurePrefs.getInstance(context).getString("shakeenabled").trim().equalsIgnoreCase("");

        if (!flag) return;

        // X above 15 skips forward and below -15 skips back, only while playing and ready; the
        // cooldown starts even when there is no neighbouring track.
        if (roundTo(x, 3) > 15) {
            if (service.isPlaying()) {
                if (shakeReady) {
                    if (service.getNextItem() != null) {
                        service.playNextTrack();
                    }
                    shakeReady = false;
                    final MediaNotificationManager bgClosure = this;
                    // Re-arms shake handling on the main thread three seconds after this skip.
                    new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> bgClosure.enableShakeForward(), 3000);
                }
            }
        } else if (roundTo(x, 3) < -15) {
            if (service.isPlaying()) {
                if (shakeReady) {
                    if (service.getPreviousItem() != null) {
                        service.playPreviousTrack();
                    }
                    shakeReady = false;
                    final MediaNotificationManager bgClosure = this;
                    new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> bgClosure.enableShakeBackward(), 3000);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // Actions match the ones given to the PendingIntents and the IntentFilter in
            // startNotification; anything else is logged and ignored.
            switch (action) {
                case "com.example.android.uamp.pause":
                    service.pausePlayback();
                    break;
                case "com.example.android.uamp.play":
                    service.startPlayback();
                    break;
                case "com.example.android.uamp.next":
                    service.playNextTrack();
                    break;
                case "com.example.android.uamp.prev":
                    service.playPreviousTrack();
                    break;
                case "com.example.android.uamp.stop_cast":
                    if (service != null) {
                        // The notification is torn down before playback stops and the service
                        // stops itself.
                        stopNotification();
                        service.stopPlayback();
                        service.stopSelf();
                    }
                    break;
                default:
                    AppLogger.logInfo("MediaNotificationManager",
                            "Unknown intent ignored. Action=" + action);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onQueueChanged(Vector queue) {
        // A queue change can add or remove the previous and next actions, so the notification is
        // rebuilt.
        Notification notification = buildNotification();
        if (notification != null) {
            notificationManager.notify(
                    412,
                    notification);
        }
    }

    @Override
    public void onPlaybackReady(HeaderMap trackInfo) {

    }

    @Override
    public void onTrackAdded(Vector queue, HeaderMap current) {

    }

    @Override
    public void onQueueFinished(Vector playlist, HeaderMap track) {

    }

    @Override
    public void onTrackStarted(Vector queue, HeaderMap current) {
        // The new track must be stored before building, since buildNotification reads its title,
        // artist and artwork.
        currentMedia = current;
        Notification notification = buildNotification();
        if (notification != null) {
            notificationManager.notify(
                    412,
                    notification);
        }
    }

    /**
     * Does nothing while already foreground; listeners and the receiver are registered only after
     * a notification could be built, so a null build leaves the manager inactive.
     */
    public void startNotification() {
        try {
            if (!isForeground) {
                currentMedia = MediaNotificationManager.service.getTrackInfo();
                playbackState = MediaNotificationManager.service.getPlayerState();

                Notification notification = buildNotification();

                if (notification != null) {
                    MediaNotificationManager.service.addTrackListener(this);
                    MediaNotificationManager.service.addListener(this);

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.example.android.uamp.next");
                    filter.addAction("com.example.android.uamp.pause");
                    filter.addAction("com.example.android.uamp.play");
                    filter.addAction("com.example.android.uamp.prev");
                    filter.addAction("com.example.android.uamp.stop_cast");

                    // Not exported, so only broadcasts from this app, such as the package-scoped
                    // PendingIntents, reach this receiver.
                    ContextCompat.registerReceiver(service, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

                    isForeground = true;

                    // Uses id 412, the same id all later notify calls use to update this
                    // notification.
                    MediaNotificationManager.service.startForeground(412,
                            notification);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
