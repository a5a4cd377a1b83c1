/*
 * Keeps a music play queue for a bound media player service and drives the base player through it.
 * Tracks arrive as HeaderMap items through addTrack or appendTrack. playItem streams each one from
 * its URL, or first copies a saved local file block by block into a private temp file, and hands
 * either source to startSource. Two lists are kept: originalQueue in insertion order and playQueue
 * in playback order, which shuffling reorders. The current item is found again by its ContentID.
 * Listeners are held weakly and told of queue and track events, and play, pause, stop, next and
 * previous steps broadcast updates to the two home-screen widget providers.
 */
package com.pelnora.selfcare.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelnora.selfcare.OornidooWidgetLarge;
import com.pelnora.selfcare.OornidooWidgetMusicSmall;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.HeaderMap;
import app.core.ConnectivityHelper;
import app.core.SecurePrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerTrackServiceMusic extends MediaPlayerServiceMusic  {

    /**
     * Listeners are held weakly, so a registered component that is garbage collected drops out.
     * Cleared references are removed only during the indexOf scans, and the notify loops skip
     * them.
     */
    protected List<WeakReference<TrackListener>> trackListeners = new ArrayList<>();
    protected List<WeakReference<ModeChangeListener>> modeListeners = new ArrayList<>();
    private final Binder binder = new LocalBinder();

    /**
     * Playback order. getNextItem and getPreviousItem step through this list, and shuffling
     * reorders it while originalQueue keeps insertion order.
     */
    private final ArrayList playQueue = new ArrayList<>();

    private HeaderMap currentItem;
    private boolean shuffleEnabled = false;
    private boolean previewMode = false;
    /**
     * Insertion-order copy of the queue. setShuffle(false) and a resync restore playQueue from it,
     * and it is the list handed to every TrackListener callback.
     */
    private final Vector originalQueue = new Vector<>();
    private MediaNotificationManager notificationManager;
    /**
     * When false, the next appendTrack or addTrack first rebuilds playQueue from originalQueue and
     * then sets this back to true.
     */
    private boolean queueSynced = true;
    /**
     * True while stopPlayback() runs as cleanup before a new source is started;
     * the notification is then left in place.
     */
    private boolean stoppingForNewTrack = false;



    /**
     * Registration is idempotent: indexOfModeListener matches by identity, so adding the same
     * object twice keeps one entry.
     */
    public void addStateListener(ModeChangeListener listener) {
        if (indexOfModeListener(listener) == -1) {
            modeListeners.add(new WeakReference(listener));
        }
    }

    public void addTrackListener(TrackListener listener) {
        if (indexOfTrackListener(listener) == -1) {
            trackListeners.add(new WeakReference(listener));
        }
    }

    /**
     * Only the queue state is reset. Playback is not stopped and no listener is told.
     */
    public void clearQueue() {
        try {
            currentItem = null;
            originalQueue.clear();
            playQueue.clear();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Called from onInfo and onVideoSizeChanged once the player reports something to render.
     */
    private void notifyPlaybackReady() {
        for (Reference<TrackListener> componentRef : trackListeners) {
            if (componentRef.get() != null) {
                componentRef.get().onPlaybackReady(currentItem);
            }
        }
    }
    /**
     * Example: with queue [A,B,C,D] and keepPlayingSameTrack false, actualPosition is 1, so A
     * stays at index 0 and only [B,C,D] is shuffled behind it. With true, actualPosition is 0, all
     * four are shuffled and the new head is played. A queue of 0 or 1 items is left untouched.
     */
    private void shuffleQueue(boolean keepPlayingSameTrack) {
        try {
            if (playQueue.size() > 1) {

                // The current track stays in front unless there is none in the queue or a fresh start is asked for
                int actualPosition = 1;
                if (null == currentItem || playQueue.indexOf(currentItem) == -1 || keepPlayingSameTrack) {
                    actualPosition = 0;
                }

                // The kept prefix and the shuffled rest are copied out before playQueue is
                // cleared, because subList views would not survive the clear.
                ArrayList arrayList = new ArrayList(playQueue.subList(0, actualPosition));
                ArrayList remainderList = new ArrayList(playQueue.subList(actualPosition, playQueue.size()));
                Collections.shuffle(remainderList);
                playQueue.clear();
                playQueue.addAll(arrayList);
                playQueue.addAll(remainderList);
                if (keepPlayingSameTrack) {
                    playItem((HeaderMap) playQueue.get(actualPosition));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Items are matched by ContentID, case-insensitively, not by object identity, so an equal
     * track held in a different HeaderMap still counts. The first match wins. The result is -1 for
     * an empty queue, a null current item, no match, or an exception, which is logged.
     */
    private int currentIndex() {
        int currentIndex = -1;
        try {
            if (!playQueue.isEmpty() && currentItem != null) {
                for (int index = 0; index < playQueue.size(); index++) {
                    if (currentItem.getString("ContentID").equalsIgnoreCase(((HeaderMap) playQueue.get(index)).getString("ContentID"))) {
                        currentIndex = index;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return currentIndex;
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerTrackServiceMusic getService() {
            return MediaPlayerTrackServiceMusic.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns false when the ContentID is already in originalQueue. Otherwise it adds the item to
     * the end of both lists without reshuffling, notifies onQueueChanged, and starts playback if
     * the player is idle. This test is case-sensitive, unlike the one in addTrack.
     */
    public boolean appendTrack(HeaderMap trackItem) {
        if (!queueSynced) {
            playQueue.clear();
            playQueue.addAll(originalQueue);
            queueSynced = true;
        }
        String tempString = "";
        for (int i = 0; i < originalQueue.size(); i++) {
            tempString += "#" + ((HeaderMap) originalQueue.get(i)).getString("ContentID");
        }
        // The duplicate test matches whole IDs between "#" separators, so an ID that is contained
        // in a longer queued ID does not count as already queued.
        if ((tempString + "#").contains("#" + trackItem.getString("ContentID") + "#")) {
            return false;
        }
        playQueue.add(trackItem);
        originalQueue.add(trackItem);
        for (Reference<TrackListener> reference : trackListeners) {
            if (reference.get() != null) {
                reference.get().onQueueChanged(originalQueue);
            }
        }
        // When nothing is playing or buffering, the next item after the current one is started, or
        // the first item when there is none.
        if (!isPlaying() && !isBuffering()) {
            playNextOrFirst(true);
        }
        return true;
    }

    /**
     * currentItem is set before any source work. Even if starting fails, currentIndex, getNextItem
     * and replayCurrent already refer to this item. A null argument does nothing.
     */
    public void playItem(final HeaderMap trackItem) {
        try {
            if (null != trackItem) {
                currentItem = trackItem;
                setEndPosition(0);
                String URL = currentItem.getString("ContentURL");

                // Items whose isradio is not "yes" (any case) have their URL upgraded from http to
                // https, while radio items keep their URL as given.
                if (!currentItem.getString("isradio").equalsIgnoreCase("yes")) {
                    URL = URL.replace("http://", "https://");
                }

                // A blank savedpath, after trimming, means the track is streamed. Any other value
                // is read as a local file path.
                if (currentItem.getString("savedpath").trim().length() <= 0) {
                    {
                        startSource(URL, false);
                        for (Reference<TrackListener> reference : trackListeners) {
                            if (reference.get() != null) {
                                reference.get().onTrackStarted(originalQueue, currentItem);
                            }
                        }
                    }


                } else {
                    String mp3Path = currentItem.getString("savedpath").trim();
                    // Two buffers are used because the reversed copy cannot be written in place
                    // while byteBuffer is still being read from.
                    byte[] byteBuffer = new byte[4096];
                    byte[] buffer = new byte[4096];
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    File file = new File(mp3Path);
                    try {
                        in = new FileInputStream(file);
                        // The temp file name keeps everything from the last dot of the saved path
                        // onward. For "/a/song.mp3" it is "temp.mp3", so each local track
                        // overwrites the same private file.
                        out = openFileOutput("temp" + mp3Path.substring(mp3Path.lastIndexOf(".")), Context.MODE_PRIVATE);
                        // Runs until read returns -1, then closes both streams and leaves the
                        // loop. The finally block closes them too, which covers the exception
                        // path.
                        while (true) {
                            int read = in.read(byteBuffer, 0, byteBuffer.length);
                            if (read >= 0) {
                                // Each block of the saved file is stored byte-reversed
                                for (int n = 0; n < read; n++) {
                                    // The mirror index runs over the bytes read, so for a full
                                    // block the first byte lands at index 4095 and its last at index
                                    // 0.
                                    buffer[read - (n + 1)] = byteBuffer[n];
                                }
                                // Only the `read` bytes are written. A short final block of 100
                                // bytes is reversed into buffer[99..0] and written as 100 bytes,
                                // so no stale bytes from the previous block leak through.
                                out.write(buffer, 0, read);
                            } else {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    AppLogger.logException(e);
                                }

                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    AppLogger.logException(e);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while copying, such as a missing saved file, is logged and
                        // ends playItem before startSource. No playback starts and no listener is
                        // told, though currentItem has already changed.
                        AppLogger.logException(e);
                        return;
                    } finally {

                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                AppLogger.logException(e);
                            }
                        }

                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                AppLogger.logException(e);
                            }
                        }
                    }
                    try {
                        // The same temp name as above is rebuilt. getFileStreamPath resolves it in
                        // the app files directory where openFileOutput wrote it, and the true flag
                        // makes startSource open it as a file descriptor.
                        String fileName = "temp" + mp3Path.substring(mp3Path.lastIndexOf("."));
                        startSource(getFileStreamPath(fileName).toString(), true);
                        for (Reference<TrackListener> reference : trackListeners) {
                            if (reference.get() != null) {
                                reference.get().onTrackStarted(originalQueue, currentItem);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Tears down the previous source, takes audio focus, registers the noisy-audio receiver and
     * resets the resume state. It then sets the new data source, pushes title and info for the
     * current item, and begins preparing. Any exception is logged and followed by a full
     * stopPlayback.
     */
    public void startSource(String source, boolean isLocal) {
        try {
            // The flag is raised only around this call so the stopPlayback override keeps the
            // media notification while one track replaces another. stopPlayback catches its own
            // exceptions, so the flag is always lowered again.
            stoppingForNewTrack = true;
            stopPlayback();
            stoppingForNewTrack = false;
            requestAudioFocus();
            registerNoisyReceiver();
            pausedPosition = 0;
            resumeAfterFocus = true;
            if (!isLocal) {
                // Remote URLs may carry placeholders that are filled in here. The same token, read
                // from secure preferences under one key, fills both the OAUTHKEY and ACCESSTOKEN
                // markers.
                SecurePrefs preferencesHelper = SecurePrefs.getInstance(this);
                String accessToken = preferencesHelper.getString("X_IMI_OAUTHKEY");
                source = source.replaceAll("!AUTHKEY!", "YOUR_AUTH_KEY");
                source = source.replaceAll("!OAUTHKEY!", accessToken);
                source = source.replaceAll("!ACCESSTOKEN!", accessToken);
                setDataSource(getApplicationContext(), Uri.parse(source));
            } else {
                // The descriptor is passed to setDataSourceFd, and the stream is closed in finally
                // once that call returns.
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(source);
                    setDataSourceFd(inputStream.getFD());
                } catch (FileNotFoundException e) {
                    AppLogger.logException(e);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
            if (null != currentItem) {
                setTrackTitle(currentItem.getString("Title"));
                setTrackInfo(currentItem);
            }
            startPreparing();
        } catch (IllegalArgumentException e) {
            AppLogger.logException(e);
            stopPlayback();
        } catch (Exception e) {
            AppLogger.logException(e);
            stopPlayback();
        }
    }

    /**
     * Returns null for an empty queue.
     */
    public HeaderMap getFirstItem() {
        return playQueue.isEmpty() ? null : (HeaderMap) playQueue.get(0);
    }

    /**
     * Example: with queue [A,B,C] and C playing, getNextItem returns null. playFirst true then
     * wraps around to A, while false plays nothing. A null current item also falls through to the
     * first item, unless preview mode is on.
     */
    public void playNextOrFirst(boolean playFirst) {
        try {
            HeaderMap nextTrack = getNextItem();
            if ((null == nextTrack) && playFirst) {
                nextTrack = getFirstItem();
            }
            if (null != nextTrack) {
                playItem(nextTrack);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds the item if its ContentID (any case) is new, reshuffles when shuffle is on (keeping the
     * queue head), and then always plays the item at once, even if it was already queued.
     */
    public void addTrack(HeaderMap trackItem) {
        try {
            if (!queueSynced) {
                playQueue.clear();
                playQueue.addAll(originalQueue);
                queueSynced = true;
            }
            boolean alreadyQueued = false;
            for (int i = 0; originalQueue != null && i < originalQueue.size(); i++) {
                if (((HeaderMap) originalQueue.get(i)).getString("ContentID").equalsIgnoreCase(trackItem.getString("ContentID"))) {
                    alreadyQueued = true;
                    break;
                }
            }
            if (!alreadyQueued) {
                playQueue.add(trackItem);
                originalQueue.add(trackItem);
            }
            if (!playQueue.isEmpty()) {
                if (shuffleEnabled) {
                    shuffleQueue(false);
                }
                // indexOf relies on HeaderMap equality. When it finds no entry, for example a
                // duplicate passed as a separate object, listeners get a null queue and the given
                // item is played directly.
                int index = playQueue.indexOf(trackItem);
                if (index != -1) {
                    for (Reference<TrackListener> reference : trackListeners) {
                        if (reference.get() != null) {
                            reference.get().onTrackAdded(originalQueue, (HeaderMap) playQueue.get(index));
                        }
                    }
                    playItem((HeaderMap) playQueue.get(index));
                    return;
                }
                for (Reference<TrackListener> reference : trackListeners) {
                    if (reference.get() != null) {
                        reference.get().onTrackAdded(null, trackItem);
                    }
                }
                playItem(trackItem);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Restarts the current item from the beginning through playItem. For a saved track this copies
     * the file again.
     */
    public void replayCurrent() {
        if (null != currentItem) {
            playItem(currentItem);
        }
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /** Whether this item (matched by ContentID) is the one playing now. */
    public boolean isTrackPlaying(HeaderMap item) {
        return isPlaying() && currentItem != null && item != null
                && currentItem.getString("ContentID").equalsIgnoreCase(item.getString("ContentID"));
    }

    /**
     * Scans from the end so that removing a cleared reference never shifts an index still to be
     * visited. The match is by identity, and the scan stops at the first match, so cleared entries
     * below it stay until a later scan.
     */
    public int indexOfModeListener(ModeChangeListener listener) {
        int index = -1;
        for (int i = modeListeners.size() - 1; i >= 0; i--) {
            ModeChangeListener remoteListener = ((WeakReference<ModeChangeListener>) modeListeners.get(i)).get();
            if (remoteListener == null) {
                modeListeners.remove(i);
            } else if (remoteListener == listener) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same backward scan and pruning as indexOfModeListener, applied to the track listeners.
     */
    public int indexOfTrackListener(TrackListener listener) {
        int index = -1;
        for (int i = trackListeners.size() - 1; i >= 0; i--) {
            TrackListener remoteListener = ((WeakReference<TrackListener>) trackListeners.get(i)).get();
            if (remoteListener == null) {
                trackListeners.remove(i);
            } else if (remoteListener == listener) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * In preview mode the current item itself is returned, so advancing replays the same track.
     * Otherwise the item after the current one is returned. There is no wrap: with 3 items and
     * index 2 the result is null, as it is when the current item is not in the queue.
     */
    public HeaderMap getNextItem() {
        try {
            int index = currentIndex();
            if (index == -1 && previewMode) {
                return currentItem;
            }
            if (index != -1) {
                if (previewMode) {
                    return (HeaderMap) playQueue.get(index);
                }
                if (index < playQueue.size() - 1) {
                    return (HeaderMap) playQueue.get(index + 1);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Returns null at index 0 or when the current item is not queued. There is no wrap, and
     * preview mode is not consulted.
     */
    public HeaderMap getPreviousItem() {
        try {
            int index = currentIndex();
            if (index != -1 && index > 0) {
                return (HeaderMap) playQueue.get(index - 1);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Plays the next item if there is one, then broadcasts to both widget providers either way.
     * With no next item the song extra is the empty JSON object "{}".
     */
    public void playNextTrack() {

        HeaderMap nextTrackItem = getNextItem();
        if (null != nextTrackItem) {
            playItem(nextTrackItem);
        }

        // The song extra carries the preview URL, title and artist name of the item just started,
        // as a JSON string.
        JSONObject newRadioObject = new JSONObject();
        if (nextTrackItem != null) {
            try {
                newRadioObject.put("PreviewURL", nextTrackItem.getString("PreviewURL"));
                newRadioObject.put("Title", nextTrackItem.getString("Title"));
                newRadioObject.put("artistName", nextTrackItem.getString("artistName"));
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }

        // An explicit intent addressed to the widget provider class with ACTION_APPWIDGET_UPDATE
        // and the IDs of all its placed instances, so every instance of that widget refreshes.
        Intent intent = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("song", newRadioObject.toString());
        sendBroadcast(intent);

        Intent intentt = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class);
        intentt.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idss = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class));
        intentt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idss);
        intentt.putExtra("song", newRadioObject.toString());
        sendBroadcast(intentt);
    }

    /**
     * Mirrors playNextTrack for the previous item, except that the whole body, broadcasts
     * included, sits inside one try block.
     */
    public void playPreviousTrack() {
        try {
            HeaderMap previousTrackItem = getPreviousItem();
            if (null != previousTrackItem) {
                playItem(previousTrackItem);
            }
            JSONObject newRadioObject = new JSONObject();
            if (previousTrackItem != null) {
                try {
                    newRadioObject.put("PreviewURL", previousTrackItem.getString("PreviewURL"));
                    newRadioObject.put("Title", previousTrackItem.getString("Title"));
                    newRadioObject.put("artistName", previousTrackItem.getString("artistName"));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }

            Intent intent = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            intent.putExtra("song", newRadioObject.toString());
            sendBroadcast(intent);

            //Widget Update
            Intent intentt = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class);
            intentt.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idss = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class));
            intentt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idss);
            intentt.putExtra("song", newRadioObject.toString());
            sendBroadcast(intentt);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The returned index stays valid for removal because indexOfTrackListener prunes only at
     * positions above the match.
     */
    public void removeTrackListener(TrackListener listener) {
        int index = indexOfTrackListener(listener);
        if (index != -1) {
            trackListeners.remove(index);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the playback order
     * directly.
     */
    public ArrayList getQueue() {
        return playQueue;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    /**
     * Listeners are notified on every call, even when the value does not change.
     */
    public void setPreviewMode(boolean previewing) {
        previewMode = previewing;
        for (Reference<ModeChangeListener> reference : modeListeners) {
            if (reference.get() != null) {
                reference.get().onPreviewModeChanged(previewMode);
            }
        }
    }

    /**
     * Enabling shuffle keeps the queue head in place and shuffles the rest. Disabling it restores
     * insertion order from originalQueue. currentItem is untouched, so next and previous follow
     * the new order through the ContentID lookup.
     */
    public void setShuffle(boolean enabled) {
        shuffleEnabled = enabled;
        if (shuffleEnabled) {
            shuffleQueue(false);
        } else {
            try {
                playQueue.clear();
                playQueue.addAll(originalQueue);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        for (Reference<ModeChangeListener> reference : modeListeners) {
            if (reference.get() != null) {
                reference.get().onShuffleChanged(shuffleEnabled);
            }
        }
    }

    /**
     * After the base pause, audio focus is released and both widgets are told to show the paused
     * state.
     */
    @Override
    public void pausePlayback() {
        try {
            super.pausePlayback();
            releaseAudioFocus();
            Intent intent = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            intent.putExtra("playpause", "pause");
            sendBroadcast(intent);
            //Widget Update
            Intent intentt = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class);
            intentt.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idss = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class));
            intentt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idss);
            intentt.putExtra("playpause", "pause");
            sendBroadcast(intentt);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Audio focus is requested again on resume. The notification is started here only when the
     * base class reports isPreview(), which is separate from the previewMode field.
     */
    @Override
    public void startPlayback() {
        try {
            super.startPlayback();
            requestAudioFocus();
            if (isPreview()) {
                notificationManager.startNotification();
            }
            Intent intent = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            intent.putExtra("playpause", "play");
            sendBroadcast(intent);
            //Widget Update
            Intent intentt = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class);
            intentt.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idss = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class));
            intentt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idss);
            intentt.putExtra("playpause", "play");
            sendBroadcast(intentt);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * While stoppingForNewTrack is set, the notification is kept. The widgets still get a "pause"
     * broadcast even during a track switch.
     */
    @Override
    public void stopPlayback() {
        try {
            super.stopPlayback();
            if (!stoppingForNewTrack && null != notificationManager) {
                notificationManager.stopNotification();
            }
            Intent intent = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetMusicSmall.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            intent.putExtra("playpause", "pause");
            sendBroadcast(intent);
            //Widget Update
            Intent intentt = new Intent(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class);
            intentt.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] idss = AppWidgetManager.getInstance(MediaPlayerTrackServiceMusic.this).getAppWidgetIds(new ComponentName(MediaPlayerTrackServiceMusic.this, OornidooWidgetLarge.class));
            intentt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idss);
            intentt.putExtra("playpause", "pause");
            sendBroadcast(intentt);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed for memory, and
     * onStartCommand then runs with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * When the app's task is swiped away, playback is paused and the notification removed before
     * the base handling runs.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            pausePlayback();
            notificationManager.stopNotification();
            super.onTaskRemoved(rootIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * notificationManager is created only here, and startPlayback, onTaskRemoved and onDestroy use
     * it without a null check. A RemoteException from its constructor is rethrown unchecked, so
     * service creation fails instead of running without it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityHelper networkTypeProvider = new ConnectivityHelper();
        networkTypeProvider.init(this);
        try {
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    /**
     * After the base teardown, the notification is removed and both queues and the current item
     * are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            notificationManager.stopNotification();
            playQueue.clear();
            originalQueue.clear();
            currentItem = null;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Auto-advances when a track ends. Listeners are told the track completed, then the next item
     * plays. In preview mode that is the same item again. When there is none, onQueueFinished
     * fires with a null item.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        try {
            releaseAudioFocus();
            for (Reference<TrackListener> reference : trackListeners) {
                if (reference.get() != null) {
                    reference.get().onTrackCompleted(originalQueue, currentItem);
                }
            }
            HeaderMap nextTrackItem = getNextItem();
            if (null != nextTrackItem) {
                playItem(nextTrackItem);

                JSONObject newRadioObject = new JSONObject();

                try {
                    newRadioObject.put("PreviewURL", nextTrackItem.getString("PreviewURL"));
                    newRadioObject.put("Title", nextTrackItem.getString("Title"));
                    newRadioObject.put("artistName", nextTrackItem.getString("artistName"));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            } else {
                for (Reference<TrackListener> reference : trackListeners) {
                    if (reference.get() != null) {
                        reference.get().onQueueFinished(originalQueue, null);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returning false leaves the info event marked as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            notifyPlaybackReady();
        }
        return false;
    }

    /**
     * MediaPlayer reports 0 by 0 when the size is not yet known, so only a real size counts as
     * ready.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        super.onVideoSizeChanged(mp, width, height);
        if (width != 0 && height != 0) {
            notifyPlaybackReady();
        }
    }

    /**
     * Each callback that takes a Vector receives originalQueue in insertion order, not the
     * possibly shuffled playQueue. onTrackAdded can receive a null queue.
     */
    public interface TrackListener {
        void onTrackCompleted(Vector vector, HeaderMap mediaItem);

        void onPlaybackReady(HeaderMap mediaItem);

        void onQueueFinished(Vector vector, HeaderMap mediaItem);

        void onTrackAdded(Vector vector, HeaderMap mediaItem);

        void onTrackStarted(Vector vector, HeaderMap mediaItem);

        void onQueueChanged(Vector vector);
    }

    /**
     * Called by setShuffle and setPreviewMode after the field has been updated, so a listener that
     * reads the getters sees the new value.
     */
    public interface ModeChangeListener {
        void onShuffleChanged(boolean enabled);

        void onPreviewModeChanged(boolean enabled);
    }
}
