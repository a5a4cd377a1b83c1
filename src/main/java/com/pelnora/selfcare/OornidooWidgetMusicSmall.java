/*
 * Drives a small music widget that shows a track's title, artist, artwork and a play/pause icon,
 * and offers play, previous and next buttons. Each broadcast reaching onReceive starts a bind to
 * MediaPlayerTrackServiceMusic and stores the intent in lastIntent. When the connection arrives,
 * onServiceConnected keeps the service, replays that intent through handleIntent and unbinds.
 * onUpdate builds the RemoteViews and wires each button to a broadcast back to this provider, so a
 * tap returns through onReceive and the same bind-and-replay path. The methods share context,
 * remoteViews, songJson and mediaService, so onReceive or onUpdate must store context before any
 * other method runs.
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
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.pelnora.selfcare.services.MediaPlayerTrackServiceMusic;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.HeaderMap;

import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.AppWidgetTarget;

import com.bumptech.glide.request.transition.Transition;

public class OornidooWidgetMusicSmall extends AppWidgetProvider {
    /**
     * Set by onReceive and onUpdate; every helper below dereferences it, so calling one before
     * either callback has run throws, and the exception is caught and logged.
     */
    private Context context = null;
    /**
     * Parsed from the "song" extra of an update broadcast; loadPreviewImage reads PreviewURL,
     * Title and artistName from it with optString, so a missing key yields an empty string rather
     * than an exception.
     */
    private JSONObject songJson;
    /**
     * Ids handed to the last onUpdate; loadPreviewImage does nothing while this is null, so
     * artwork and text from songJson reach the widget only after onUpdate has run on this
     * instance.
     */
    int[] widgetIds;
    int[] boundWidgetIds;
    int lastWidgetId;
    /**
     * Assigned only in onServiceConnected and never cleared by the unbind there. Until it is set,
     * previous, next and the enabled action do nothing, and play only pushes the current
     * remoteViews.
     */
    private MediaPlayerTrackServiceMusic mediaService = null;
    private RemoteViews remoteViews;
    /**
     * The binding completes after onReceive has returned, so the intent is kept here for
     * onServiceConnected to replay once the service is available.
     */
    private Intent lastIntent;

    /**
     * One connection object serves both the bind in onReceive and the per-widget binds in
     * onUpdate.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            try {
                AppLogger.logInfo("Service binder","Service binder: " + service + ", class name: " + name);
                // The cast holds only for a LocalBinder from the same process; any other binder
                // raises ClassCastException, which is caught and logged, leaving mediaService
                // unchanged.
                MediaPlayerTrackServiceMusic.LocalBinder binder = (MediaPlayerTrackServiceMusic.LocalBinder) service;
                mediaService = binder.getService();
                mediaService.setPreview(true);
                if (lastIntent != null) {
                    handleIntent(lastIntent);
                }
                // Unbinding right after the replay means each broadcast gets one bind, one
                // handling of its intent, then release; the service reference in mediaService is
                // kept for later calls.
                context.getApplicationContext().unbindService(this);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Matches the action case-insensitively against "play", "previous", "next" and the
     * widget-enabled action. Any other action, including APPWIDGET_UPDATE, only ensures
     * remoteViews exists. A null intent or null action also falls through every branch.
     */
    private void handleIntent(Intent intent) {
        try {

            if (remoteViews == null) {
                remoteViews = new RemoteViews("com.pelnora.selfcare", R.layout.widget_layout_small);
            }
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("play")) {
                togglePlayPause();
            } else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("previous")) {
                if (mediaService != null) {
                    HeaderMap songinfo = null;
                    // The track is changed first and its info read afterwards, so the widget shows
                    // the new title; if getTrackInfo returns null, the widget is left as it was.
                    mediaService.playPreviousTrack();
                    // Update the remoteViews

                    if (mediaService.getTrackInfo() != null) {
                        songinfo = mediaService.getTrackInfo();
                        updateSongInfo(songinfo);
                    }
                }
            } else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("next")) {
                if (mediaService != null) {
                    HeaderMap songinfo = null;
                    mediaService.playNextOrFirst(false);
                    // Update the remoteViews
                    if (mediaService.getTrackInfo() != null) {
                        songinfo = mediaService.getTrackInfo();
                        updateSongInfo(songinfo);
                    }
                }
            } else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.appwidget.action.APPWIDGET_ENABLED")) {
                if (mediaService != null) {
                    updateSongInfo(mediaService.getTrackInfo());
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Example: if playing, playback pauses and the play icon is set; if not playing but prepared
     * or seekable, playback starts and the pause icon is set; if neither, the pause icon left by
     * updateSongInfo stays.
     */
    private void togglePlayPause() {
        if (mediaService != null) {
            // The song info first, so that the icon set below is the one shown
            updateSongInfo(mediaService.getTrackInfo());
            if (mediaService.isPlaying()) {
                mediaService.pausePlayback();
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_play);
            } else if (mediaService.isPrepared() || mediaService.isSeekable()) {
                mediaService.startPlayback();
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);
            }
        }
        // Update the remoteViews
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);

    }

    /**
     * A null songinfo throws inside the try; the exception is logged and nothing is pushed, so
     * callers need not check for null.
     */
    private void updateSongInfo(HeaderMap songinfo) {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_layout_small);
            }
            remoteViews.setTextViewText(R.id.tv_title, songinfo.getString("Title"));
            remoteViews.setTextViewText(R.id.tv_artist, songinfo.getString("artistName"));
            // Always shows the pause icon; togglePlayPause calls this before it sets the icon for
            // the new state.
            remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause); // Assuming playing initially

            // The id lookup runs only while boundWidgetIds is unset; once onUpdate or
            // loadPreviewImage has filled it, it is kept.
            if (boundWidgetIds==null){
                ComponentName componentName = new ComponentName(context.getApplicationContext(), getClass());
                boundWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(componentName);

            }
            // Updating by ComponentName replaces the views of every widget of this provider, not
            // only the ids found above.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Example: a value of "play" or "PLAY" sets the pause drawable; "pause" or any other value
     * sets the play drawable. A null value throws and is logged, and nothing is pushed.
     */
    private void updatePlayPauseIcon(String value) {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);
            }
            if(value.equalsIgnoreCase("play"))
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);
            else
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_play);

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Makes no updateAppWidget call itself. The text and icon it sets go into the shared
     * remoteViews and reach the screen with the next push of that object, such as the Glide
     * target's update or onUpdate's updateAppWidget.
     */
    private void loadPreviewImage() {
        try {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_layout_small);
            }
            if (widgetIds != null) {
                // Create a WidgetImageTarget with the widget ids

                AppWidgetTarget widgetImageTarget = new AppWidgetTarget(context, R.id.iv_image, remoteViews, widgetIds) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimate) {
                        super.onResourceReady(resource, glideAnimate);
                    }
                };

                // Load image using Glide
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.trans)
                        .error(R.drawable.trans);

                Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(songJson.optString("PreviewURL"))
                        .apply(requestOptions)
                        .into(widgetImageTarget);

                // Update text views
                remoteViews.setTextViewText(R.id.tv_title, songJson.optString("Title"));
                remoteViews.setTextViewText(R.id.tv_artist, songJson.optString("artistName"));
                // Set play/pause icon based on playback state
                if (mediaService != null && mediaService.isPlaying()) {
                    remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_pause);
                } else {
                    remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_max_player_play);
                }
                boundWidgetIds = widgetIds;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Builds a broadcast to the widget provider carrying the given action.
     */
    protected PendingIntent createActionPendingIntent(Context context, String command) {
        // The broadcast goes to this provider, and request code 0 is shared by every action; each
        // call differs only in its action string.
        Intent intent = new Intent(context, getClass());
        intent.setAction(command);
        // On Android 11 (API 30) and above the PendingIntent is immutable; below that,
        // FLAG_UPDATE_CURRENT is used. Because Intent.filterEquals compares the action, the three
        // buttons get distinct PendingIntents despite the shared request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Called from super.onReceive during the same broadcast that started the bind, so mediaService
     * is set here only if an earlier connection on this instance completed; otherwise handleIntent
     * handles the enabled action after binding.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (mediaService != null) {
            updateSongInfo(mediaService.getTrackInfo());
        }
    }

    /**
     * Binds on every broadcast and stores the intent, so the service connection can act on it once
     * bound (and then unbinds); super is still called so that onUpdate and the other callbacks run.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent serviceIntent = new Intent(context, MediaPlayerTrackServiceMusic.class);
            context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            lastIntent = intent;
            this.context = context;
            // Only update broadcasts are examined for extras; when both are present, "song" takes
            // precedence and "playpause" is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                if (intent.getExtras() != null && intent.getExtras().getString("song") != null) {
                    // Malformed JSON throws JSONException, which is caught and logged; songJson
                    // keeps its previous value, and super.onReceive still runs below.
                    songJson = new JSONObject(intent.getExtras().getString("song"));
                    loadPreviewImage();
                } else if (intent.getExtras() != null && intent.getExtras().getString("playpause") != null) {
                    updatePlayPauseIcon(intent.getExtras().getString("playpause"));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Kept outside the try so onUpdate and onEnabled are dispatched even when extras handling
        // fails.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // Perform this loop procedure for each App Widget that belongs to this provider
            this.context = context;
            widgetIds = appWidgetIds;
            ComponentName componentName = new ComponentName(context, getClass());
            // A fresh RemoteViews replaces the shared one, discarding earlier title and icon
            // changes; loadPreviewImage below refills them from songJson.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);
            // The loop runs over every id of this provider, not only the appWidgetIds passed in by
            // the system.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            boundWidgetIds = appWidgetIds;
            for (int appWidgetId : allWidgetIds) {
                lastWidgetId = appWidgetId;
                // An empty JSON object is skipped. Otherwise loadPreviewImage runs once per widget
                // id, and each run starts a Glide load that targets all of widgetIds.
                if (songJson != null && songJson.length() > 0) { // Update widget with song info
                    loadPreviewImage();
                }
                // Update other remote view elements
                Intent deeplinkIntent = new Intent(context, Deeplinking.class);
                deeplinkIntent.putExtra("widget", "yes");
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags overwrites the two flags added above, so the launched intent carries
                // only NEW_TASK and CLEAR_TASK.
                deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent widgetAppIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    widgetAppIntent = PendingIntent.getActivity(context, 0, deeplinkIntent, PendingIntent.FLAG_IMMUTABLE);
                }
                else
                    widgetAppIntent = PendingIntent.getActivity(context, 0, deeplinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A tap anywhere on the layout opens Deeplinking, while the play, previous and
                // next views get their own broadcasts below.
                remoteViews.setOnClickPendingIntent(R.id.layout, widgetAppIntent);
                remoteViews.setOnClickPendingIntent(R.id.iv_play, createActionPendingIntent(this.context, "play"));
                remoteViews.setOnClickPendingIntent(R.id.iv_previous, createActionPendingIntent(this.context, "previous"));
                remoteViews.setOnClickPendingIntent(R.id.iv_next, createActionPendingIntent(this.context, "next"));


                // Start and bind to the service
                Intent intent = new Intent(context, MediaPlayerTrackServiceMusic.class);
                // Each bind replays lastIntent on connection; here that is the update broadcast,
                // which handleIntent leaves without changes.
                this.context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            }
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

}
