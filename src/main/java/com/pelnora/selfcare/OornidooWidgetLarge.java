/*
 * Runs a large home-screen music widget whose buttons send broadcasts back to this provider, which
 * then acts on a bound MediaPlayerTrackServiceMusic and repaints one shared RemoteViews. onUpdate
 * builds the views, wires the layout tap to Deeplinking and each button to a broadcast carrying an
 * action string such as "play" or "next", and binds the service. onReceive records the incoming
 * intent and context, binds the service, and handles update broadcasts that carry a "song" JSON or
 * a "playpause" state. The recorded intent is replayed through handleAction once the connection
 * callback delivers the service, which is then unbound. Until that callback runs, playerService is
 * null and the player work is skipped.
 */
package com.pelnora.selfcare;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.pelnora.selfcare.services.MediaPlayerTrackServiceMusic;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.HeaderMap;

import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.AppWidgetTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Implementation of App Widget functionality.
 */
public class OornidooWidgetLarge extends AppWidgetProvider {
    /**
     * Shared view tree that the painting methods mutate and push. It is created lazily by
     * handleAction, updateSongInfo, setPlayPauseState and refreshWidget, and replaced on every
     * onUpdate, which drops any changes made before.
     */
    private RemoteViews remoteViews;
    int widgetId;
    /**
     * Widget ids taken from onUpdate or refreshWidget, or looked up once in updateSongInfo while
     * still null.
     */
    int[] cachedWidgetIds;
    /**
     * Ids passed to the latest onUpdate. refreshWidget does nothing until this is set, because the
     * image target needs them.
     */
    int[] widgetIds;
    /**
     * Intent from the latest onReceive, kept so the connection callback can run handleAction on it
     * once the service is available.
     */
    private Intent pendingIntent;
    private Context context = null;
    /**
     * Set only in onServiceConnected, so it stays null until the asynchronous bind completes; the
     * player actions check it before use.
     */
    private MediaPlayerTrackServiceMusic playerService = null;

    /**
     * Song JSON parsed from the "song" extra. refreshWidget reads its Title, artistName,
     * PreviewURL and duration keys.
     */
    private JSONObject currentSong;

    /**
     * Advances the service, then repaints title and artist only when the service reports track
     * info.
     */
    private void skipToNext() {
        if (playerService != null) {
            playerService.playNextTrack();
            if (playerService.getTrackInfo() != null)
                updateSongInfo(playerService.getTrackInfo());
        }
    }

    /**
     * Order matters here. updateSongInfo sets the play button to the pause image and pushes it, so
     * the icon for the new state is set afterwards and pushed again at the end. When the player is
     * neither playing nor prepared or seekable, only the song info is repainted.
     */
    private void togglePlayPause() {
        if (playerService != null) {
            updateSongInfo(playerService.getTrackInfo());
            if (playerService.isPlaying()) {
                playerService.pausePlayback();
                remoteViews.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_play);
            } else if (playerService.isPrepared() || playerService.isSeekable()) {

                playerService.startPlayback();
                remoteViews.setImageViewResource(R.id.iv_play, android.R.drawable.ic_media_pause);

            }
        }

        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, OornidooWidgetLarge.class), remoteViews);
    }

    private void skipToPrevious() {
        if (playerService != null) {
            playerService.playPreviousTrack();
            if (playerService.getTrackInfo() != null)
                updateSongInfo(playerService.getTrackInfo());
        }
    }

    /**
     * The repeat button is backed by the service's preview-mode flag. Each tap flips the flag,
     * swaps iv_repeat between the plain and the red loop icon, and pushes the change.
     */
    private void toggleRepeat() {
        if (playerService != null) {
            if (!playerService.isPreviewMode()) {
                playerService.setPreviewMode(true);
                remoteViews.setImageViewResource(R.id.iv_repeat, R.drawable.ic_player_loop_red);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, OornidooWidgetLarge.class), remoteViews);
            } else {
                playerService.setPreviewMode(false);
                remoteViews.setImageViewResource(R.id.iv_repeat, R.drawable.ic_player_loop);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, OornidooWidgetLarge.class), remoteViews);

            }
        }
    }

    /**
     * Each tap flips the service's shuffle flag; the red icon marks shuffle as on.
     */
    private void toggleShuffle() {
        if (playerService != null) {
            if (!playerService.isShuffleEnabled()) {
                playerService.setShuffle(true);
                remoteViews.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_player_shuffel_red);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, OornidooWidgetLarge.class), remoteViews);


            } else {
                playerService.setShuffle(false);
                remoteViews.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_player_shuffel);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, OornidooWidgetLarge.class), remoteViews);


            }

        }
    }

    /**
     * Paints elapsed time, the progress bar and the end time from the track's duration string,
     * then title, artist and icons.
     */
    private void updateDuration() {
        if (playerService != null) {
            updateProgress(playerService.getTrackInfo().getString("duration"));
            updateSongInfo(playerService.getTrackInfo());

        }
    }

    /**
     * Turns a duration in seconds into m:ss, padding seconds below 10. For example, 125 gives 2
     * and 5, so "2:05". Minutes are not folded into hours, so 3700 gives "61:40".
     */
    private String formatDuration(int duration) {
        try {
            int mins;
            int secs;
            mins = duration / 60;
            secs = duration % 60;
            String timeString = "";
            if (secs < 10) {
                timeString = mins + ":0" + secs + "";

            } else {
                timeString = mins + ":" + secs;
            }
            return timeString;
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }
    }

    private void updateShuffleRepeatIcons() {
        if (playerService != null) {
            if (playerService.isShuffleEnabled()) {
                if (remoteViews != null) {
                    remoteViews.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_player_shuffel_red);
                }
            } else {
                if (remoteViews != null) {
                    remoteViews.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_player_shuffel);
                }
            }
            if (playerService.isPreviewMode()) {
                if (remoteViews != null) {
                    remoteViews.setImageViewResource(R.id.iv_repeat, R.drawable.ic_player_loop_red);
                }
            } else {
                if (remoteViews != null) {
                    remoteViews.setImageViewResource(R.id.iv_repeat, R.drawable.ic_player_loop);
                }
            }
            refreshWidget();
        }
    }

    /**
     * Returns true only when the duration is empty, which tells updateProgress to skip its push. A
     * parse failure is logged and returns false, so the push still happens with the old end time.
     */
    private boolean setDurationText(String duration, int currentPostion) {
        try {
            if (TextUtils.isEmpty(duration)) {
                return true;
            }
            int durSeconds = Integer.parseInt(duration);
            String durMins = formatDuration(durSeconds);
            remoteViews.setTextViewText(R.id.tv_durend, durMins);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;

    }

    /**
     * A missing or malformed "song" extra is logged and leaves currentSong unchanged.
     */
    private void storeSong(Intent intent) {
        try {
            JSONObject song = new JSONObject(intent.getExtras()
                    .getString("song"));
            currentSong = song;
            refreshWidget();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Matches the button action strings case-insensitively. APPWIDGET_ENABLED repaints the song
     * info, APPWIDGET_BIND repaints the duration, and any other action only makes sure remoteViews
     * exists. Exceptions from the player are logged, not thrown.
     */
    private void handleAction(Intent intent) {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews("com.pelnora.selfcare",
                        R.layout.widget_layout);

            }
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("play")) {
                    togglePlayPause();
                } else if (intent.getAction().equalsIgnoreCase("previous")) {
                    skipToPrevious();
                } else if (intent.getAction().equalsIgnoreCase("next")) {
                    skipToNext();
                } else if (intent.getAction().equalsIgnoreCase("shuffle")) {
                    toggleShuffle();
                } else if (intent.getAction().equalsIgnoreCase("repeat")) {
                    toggleRepeat();
                } else if (intent.getAction().equalsIgnoreCase(
                        "android.appwidget.action.APPWIDGET_ENABLED")) {
                    if (playerService != null)
                        updateSongInfo(playerService.getTrackInfo());
                } else if (intent.getAction().equalsIgnoreCase(
                        "android.appwidget.action.APPWIDGET_BIND")) {
                    updateDuration();
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Reads the current position in milliseconds from the service's player and shows it as elapsed
     * time. The same position fills the progress bar against getTrackDuration. The end time comes
     * from duraTime, given in seconds.
     */
    private void updateProgress(String duraTime) {
        try {
            int currentPosition = playerService.getPlayer()
                    .getCurrentPosition();
            remoteViews.setTextViewText(R.id.tv_durstart,
                    String.format("%s", formatMillis(currentPosition)));
            remoteViews.setProgressBar(R.id.pb_player,
                    playerService.getTrackDuration(), currentPosition, false);
            if (setDurationText(duraTime, currentPosition))
                return;
            AppWidgetManager
                    .getInstance(context)
                    .updateAppWidget(
                            new ComponentName(context,
                                    OornidooWidgetLarge.class), remoteViews);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When remoteViews is still null, this call only creates it, and title and artist are painted
     * on a later call. Otherwise it paints from metaData, resolves cachedWidgetIds once, lets
     * updateShuffleRepeatIcons set the mode icons, and pushes the result.
     */
    private void updateSongInfo(HeaderMap metaData) {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getApplicationContext()
                        .getPackageName(), R.layout.widget_layout);
            } else {
                remoteViews.setTextViewText(R.id.tv_title,
                        metaData.getString("Title"));
                remoteViews.setTextViewText(R.id.tv_artist,
                        metaData.getString("artistName"));

                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);

                if (cachedWidgetIds == null) {
                    ComponentName thisWidget = new ComponentName(context.getApplicationContext(),
                            OornidooWidgetLarge.class);
                    cachedWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(thisWidget);

                }
                updateShuffleRepeatIcons();

                AppWidgetManager
                        .getInstance(context)
                        .updateAppWidget(
                                new ComponentName(context,
                                        OornidooWidgetLarge.class), remoteViews);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and adds the hour part only when it is
     * at least 1. For example, 3,723,000 gives 1, 2 and 3, so "1:2:03". 65,000 gives "1:05".
     */
    public static String formatMillis(long totalMillis) {

        int hours = (int) (totalMillis / (1000 * 60 * 60));
        int minutes = (int) (totalMillis % (1000 * 60 * 60) / (1000 * 60));
        int seconds = (int) ((totalMillis % (1000 * 60 * 60) % (1000 * 60) / 1000));
        String formattedTime = "";
        if (hours > 0) {
            formattedTime += hours + ":";
        }
        formattedTime += minutes + ":";
        if (seconds < 10) {
            formattedTime += "0" + seconds;
        } else {
            formattedTime += "" + seconds;
        }

        return formattedTime;

    }

    /**
     * State "play" shows the pause image, since playback is running. Any other value shows the
     * play image. A null state throws and is logged.
     */
    private void setPlayPauseState(String state) {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(this.context.getPackageName(),
                        R.layout.widget_layout);

            }
            if (state.equalsIgnoreCase("play")) {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);
            } else {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_play);

            }
            AppWidgetManager.getInstance(context).updateAppWidget(
                    new ComponentName(context, OornidooWidgetLarge.class),
                    remoteViews);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Does nothing until onUpdate has supplied widgetIds. A null currentSong or a non-numeric
     * duration throws, is logged, and skips the push.
     */
    private void refreshWidget() {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_layout_music);
            }
            if (widgetIds != null) {
                // This target writes the loaded bitmap into iv_image and pushes it to widgetIds
                // when Glide finishes, after this method has returned.
                AppWidgetTarget widgetImageTarget = new AppWidgetTarget(context, R.id.iv_image,
                        remoteViews, widgetIds) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                    }

                };

                // A transparent drawable is shown while the cover art loads and when it fails.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.trans)
                        .error(R.drawable.trans);

                Glide.with(context.getApplicationContext()).asBitmap().load(currentSong.optString("PreviewURL")).apply(requestOptions).into(widgetImageTarget);

                remoteViews.setTextViewText(R.id.tv_title, currentSong.optString("Title"));
                remoteViews.setTextViewText(R.id.tv_artist, currentSong.optString("artistName"));

                // The play icon mirrors the live player state, not the last "playpause" extra.
                if (playerService != null && playerService.isPlaying()) {
                    remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);
                } else {
                    remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_play);
                }

                cachedWidgetIds = widgetIds;

                if (playerService != null) {
                    String durstart = String.format("%s", formatMillis(playerService.getPlayer().getCurrentPosition()));
                    remoteViews.setTextViewText(R.id.tv_durstart, durstart);

                    // The song's duration is stored in seconds, unlike the player position, which
                    // is in milliseconds.
                    if (currentSong.has("duration")) {
                        String durend = formatDuration(Integer.parseInt(currentSong.optString("duration")));
                        remoteViews.setTextViewText(R.id.tv_durend, durend);

                    }
                }
                AppWidgetManager.getInstance(context).updateAppWidget(
                        new ComponentName(context, OornidooWidgetLarge.class), remoteViews);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds a broadcast back to this provider that carries the action string. Every button uses
     * request code 0, but the actions differ, so the system keeps one PendingIntent per button.
     * Android 11 and later get FLAG_IMMUTABLE; earlier versions get FLAG_UPDATE_CURRENT.
     */
    protected PendingIntent buildActionIntent(Context context, String action) {
        Intent pendingintent = new Intent(context, OornidooWidgetLarge.class);
        pendingintent.setAction(action);
        int FLAG_MUTABLE = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FLAG_MUTABLE = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, pendingintent, FLAG_MUTABLE);
    }

    /**
     * Paints only if the service is already bound when the first instance is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (playerService != null) {
            updateSongInfo(playerService.getTrackInfo());
        }

    }

    /**
     * Single-use connection. On connect it stores the service, turns preview on, replays the
     * intent held in pendingIntent, and then unbinds at once, so each broadcast that needs the
     * player triggers a fresh bind.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            MediaPlayerTrackServiceMusic.LocalBinder binder = (MediaPlayerTrackServiceMusic.LocalBinder) service;
            playerService = binder.getService();
            playerService.setPreview(true);
            if (pendingIntent != null) {
                handleAction(pendingIntent);
            }
            context.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };


    /**
     * The service is bound before the intent and context are recorded. The connection callback is
     * delivered on the main thread after this method returns, so it sees both fields set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent playIntent = new Intent(context,
                    MediaPlayerTrackServiceMusic.class);
            context.getApplicationContext()
                    .bindService(playIntent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
            pendingIntent = intent;
            this.context = context;
            if (intent.getExtras() != null) {
                AppLogger.logInfo(
                        "WIDGET",
                        "WIDGET: ONRECEIVE:" + intent.getExtras());
            }
            // Only update broadcasts are handled directly here; button actions such as "play"
            // reach handleAction through the connection callback. A "playpause" extra takes
            // precedence, and both other branches call handleAction.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    .equalsIgnoreCase(intent.getAction())) {
                if (intent.getExtras() != null
                        && intent.getExtras().getString("song") != null) {
                    storeSong(intent);
                }
                if (intent.getExtras() != null
                        && intent.getExtras().getString("playpause") != null) {
                    setPlayPauseState(intent.getExtras().getString("playpause"));
                } else if (intent.getExtras() != null
                        && intent.getExtras().getString("track") != null) {
                    handleAction(intent);
                } else {
                    handleAction(intent);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // The superclass dispatches the standard widget actions to onUpdate, onEnabled and the
        // other callbacks.
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        try {
            // Context and ids are stored first, because refreshWidget and buildActionIntent read
            // them from the fields.
            this.context = context;
            widgetIds = appWidgetIds;
            ComponentName thisWidget = new ComponentName(context,
                    OornidooWidgetLarge.class);
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            cachedWidgetIds = appWidgetIds;

            // Loops over every instance of this provider, not only appWidgetIds, and reuses the
            // single remoteViews for each one.
            for (int widgetId : allWidgetIds) {
                this.widgetId = widgetId;
                if (currentSong != null && currentSong.length() > 0) {
                    refreshWidget();
                }

                // Tapping the widget body opens Deeplinking with extra "widget" set to "yes".
                Intent intent = new Intent(context, Deeplinking.class);
                intent.putExtra("widget", "yes");

                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Android 11 and later get FLAG_IMMUTABLE; earlier versions get
                // FLAG_UPDATE_CURRENT.
                int FLAG_MUTABLE = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    FLAG_MUTABLE = PendingIntent.FLAG_IMMUTABLE;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, FLAG_MUTABLE);

                remoteViews.setOnClickPendingIntent(R.id.layout,
                        pendingIntent);
                // Each button gets its own broadcast, built by buildActionIntent.
                remoteViews.setOnClickPendingIntent(R.id.iv_play,
                        buildActionIntent(this.context, "play"));
                remoteViews.setOnClickPendingIntent(R.id.iv_previous,
                        buildActionIntent(this.context, "previous"));
                remoteViews.setOnClickPendingIntent(R.id.iv_next,
                        buildActionIntent(this.context, "next"));
                remoteViews.setOnClickPendingIntent(R.id.iv_shuffle,
                        buildActionIntent(this.context, "shuffle"));
                remoteViews.setOnClickPendingIntent(R.id.iv_repeat,
                        buildActionIntent(this.context, "repeat"));
                remoteViews.setOnClickPendingIntent(R.id.iv_like,
                        buildActionIntent(this.context, "like"));
                // The service is bound once per instance, and the shared connection replays
                // pendingIntent each time it connects.
                Intent playIntent = new Intent(context,
                        MediaPlayerTrackServiceMusic.class);
                this.context.getApplicationContext()
                        .bindService(playIntent, serviceConnection,
                                Context.BIND_AUTO_CREATE);
                // Tell the AppWidgetManager to perform an update on the
                // current
                // app widget
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
