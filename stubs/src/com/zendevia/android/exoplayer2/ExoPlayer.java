// Stand-in for ExoPlayer 2.17's ExoPlayer (renamed package com.zendevia.android.exoplayer2; no registry
// serves it). It decodes nothing: it keeps its playlist (one item), its state (idle, buffering, ready,
// ended), play/pause, position (advancing with the clock while playing), repeat mode, volume, subtitle
// track selection, timed messages and listeners, and reports their changes as ExoPlayer does. It plays no
// ads; it knows a media duration when the item is clipped, is an HLS playlist that ends (#EXT-X-ENDLIST: the
// sum of its #EXTINF segments) or an MP4 file (its movie header's duration), read while preparing, else none (C.TIME_UNSET).
package com.zendevia.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.zendevia.android.exoplayer2.analytics.AnalyticsListener;
import com.zendevia.android.exoplayer2.audio.AudioAttributes;
import com.zendevia.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.zendevia.android.exoplayer2.source.TrackGroup;
import com.zendevia.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.zendevia.android.exoplayer2.trackselection.TrackSelectionParameters;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class, whereas ExoPlayer is an interface; while playing it derives the position from
 * SystemClock and uses one Runnable on the main looper to deliver messages and to end or repeat
 * the item.
 */
public class ExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * These listeners are only kept: nothing decodes video here, so no analytics callback is ever
     * made, unlike ExoPlayer.
     */
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final List<PlayerMessage> messages = new ArrayList<>();
    private final Runnable tick = this::onTick;
    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long basePositionMs;
    private long playingSinceMs;
    private long mediaDurationMs = C.TIME_UNSET;
    private TrackSelectionParameters trackSelectionParameters = new TrackSelectionParameters.Builder().build();
    private boolean released;

    ExoPlayer() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        mediaDurationMs = C.TIME_UNSET;
        basePositionMs = startOf(item);
        playingSinceMs = SystemClock.elapsedRealtime();
        messages.clear();
        for (Listener listener : listeners) {
            listener.onMediaItemTransition(item, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);
        }
    }

    public void prepare() {
        // With no item this stub stays idle, whereas ExoPlayer prepares an empty playlist straight
        // to STATE_ENDED.
        if (mediaItem == null || released) {
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        MediaItem item = mediaItem;
        Uri uri = item.localConfiguration == null ? null : item.localConfiguration.uri;
        if (uri == null || uri.getPath() == null) {
            handler.post(() -> ready(item, C.TIME_UNSET));
            return;
        }
        new Thread(() -> {
            long duration = uri.getPath().endsWith(".m3u8") ? playlistDurationMs(uri.toString()) : mp4DurationMs(uri.toString());
            handler.post(() -> ready(item, duration));
        }).start();
    }

    private void ready(MediaItem item, long durationMs) {
        if (!released && playbackState == STATE_BUFFERING && item == mediaItem) {
            mediaDurationMs = durationMs;
            setPlaybackState(STATE_READY);
        }
    }

    /** An HLS playlist's length: the sum of its segments' #EXTINF seconds once it ends (#EXT-X-ENDLIST), else unknown. */
    private static long playlistDurationMs(String url) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            double seconds = 0;
            boolean ends = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring("#EXTINF:".length()).split(",")[0].trim());
                }
                ends |= line.trim().equals("#EXT-X-ENDLIST");
            }
            return ends ? Math.round(seconds * 1000) : C.TIME_UNSET;
        } catch (IOException | RuntimeException e) {
            // A stream that can't be read still leaves the item ready, with no duration; ExoPlayer
            // would report onPlayerError and go idle.
            return C.TIME_UNSET;
        }
    }

    /** An MP4 file's length: its movie header's (moov/mvhd) duration in its timescale, else unknown. */
    private static long mp4DurationMs(String url) {
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipNBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
                }
                if (!type.equals("moov")) {
                    in.skipNBytes(size - header);
                }
            }
        } catch (IOException | RuntimeException e) {
            return C.TIME_UNSET;
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    public void play() {
        // In ExoPlayer, play() in the ended state only sets playWhenReady, and the player stays
        // ended until a seek; this stub rewinds to the clip start and becomes ready again.
        if (playbackState == STATE_ENDED) {
            seekTo(startOf(mediaItem));
            setPlaybackState(STATE_READY);
        }
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        analyticsListeners.clear();
        messages.clear();
        playing = false;
        playbackState = STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** The stand-in plays no ads. */
    public boolean isPlayingAd() {
        return false;
    }

    public long getDuration() {
        if (mediaItem == null || mediaItem.clippingConfiguration.endPositionMs == C.TIME_UNSET) {
            return mediaItem == null ? C.TIME_UNSET : mediaDurationMs;
        }
        return mediaItem.clippingConfiguration.endPositionMs - mediaItem.clippingConfiguration.startPositionMs;
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playing) {
            position += SystemClock.elapsedRealtime() - playingSinceMs;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    /** Nothing is loaded ahead of the position. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    /**
     * A seek leaves the playback state as it is, so an ended player stays ended here; ExoPlayer
     * moves to buffering and then to ready after a seek.
     */
    public void seekTo(long positionMs) {
        PositionInfo oldPosition = new PositionInfo(0, getCurrentPosition());
        basePositionMs = Math.max(0, positionMs);
        playingSinceMs = SystemClock.elapsedRealtime();
        PositionInfo newPosition = new PositionInfo(0, basePositionMs);
        for (PlayerMessage message : messages) {
            message.delivered = message.positionMs < basePositionMs;
        }
        for (Listener listener : listeners) {
            listener.onPositionDiscontinuity(oldPosition, newPosition, DISCONTINUITY_REASON_SEEK);
        }
        scheduleTick();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public PlayerMessage createMessage(PlayerMessage.Target target) {
        return new PlayerMessage(this, target);
    }

    void addMessage(PlayerMessage message) {
        message.delivered = message.positionMs < getCurrentPosition();
        messages.add(message);
        scheduleTick();
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        trackSelectionParameters = parameters;
    }

    /** One text track group per subtitle of the current item; the one in the preferred language is selected. */
    public TracksInfo getCurrentTracksInfo() {
        List<TracksInfo.TrackGroupInfo> groups = new ArrayList<>();
        if (mediaItem != null && mediaItem.localConfiguration != null) {
            Set<Integer> disabled = trackSelectionParameters.disabledTrackTypes;
            String preferred = trackSelectionParameters.preferredTextLanguage;
            for (MediaItem.SubtitleConfiguration subtitle : mediaItem.localConfiguration.subtitleConfigurations) {
                // A match needs the exact language string, and subtitle selection flags are
                // ignored; ExoPlayer's track selector normalizes language codes and can also
                // select a subtitle flagged as default when no preferred language matches.
                boolean selected = !disabled.contains(C.TRACK_TYPE_TEXT) && preferred != null
                        && preferred.equals(subtitle.language);
                groups.add(new TracksInfo.TrackGroupInfo(
                        new TrackGroup(new Format(subtitle.language)), C.TRACK_TYPE_TEXT, selected));
            }
        }
        return new TracksInfo(groups);
    }

    private static long startOf(MediaItem item) {
        return item == null ? 0 : item.clippingConfiguration.startPositionMs;
    }

    private void setPlaybackState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
        updatePlaying();
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && playbackState == STATE_READY && !released;
        if (nowPlaying == playing) {
            return;
        }
        basePositionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playing = nowPlaying;
        for (Listener listener : listeners) {
            listener.onIsPlayingChanged(nowPlaying);
        }
        scheduleTick();
    }

    /** While playing, wakes at the next undelivered message position or the end of the item. */
    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (!playing) {
            return;
        }
        long position = getCurrentPosition();
        long next = Long.MAX_VALUE;
        for (PlayerMessage message : messages) {
            if (!message.delivered) {
                next = Math.min(next, Math.max(message.positionMs, position));
            }
        }
        long duration = getDuration();
        if (duration != C.TIME_UNSET) {
            next = Math.min(next, duration);
        }
        if (next != Long.MAX_VALUE) {
            handler.postDelayed(tick, next - position);
        }
    }

    private void onTick() {
        long position = getCurrentPosition();
        for (PlayerMessage message : new ArrayList<>(messages)) {
            if (!message.delivered && message.positionMs <= position) {
                message.delivered = true;
                if (message.deleteAfterDelivery) {
                    messages.remove(message);
                }
                new Handler(message.looper).post(() -> message.target.handleMessage(0, message.payload));
            }
        }
        long duration = getDuration();
        if (duration != C.TIME_UNSET && position >= duration) {
            if (repeatMode == REPEAT_MODE_OFF) {
                setPlaybackState(STATE_ENDED);
                return;
            }
            PositionInfo oldPosition = new PositionInfo(0, position);
            basePositionMs = startOf(mediaItem);
            playingSinceMs = SystemClock.elapsedRealtime();
            for (PlayerMessage message : messages) {
                message.delivered = false;
            }
            for (Listener listener : listeners) {
                listener.onPositionDiscontinuity(oldPosition, new PositionInfo(0, basePositionMs),
                        DISCONTINUITY_REASON_AUTO_TRANSITION);
                listener.onMediaItemTransition(mediaItem, MEDIA_ITEM_TRANSITION_REASON_REPEAT);
            }
        }
        scheduleTick();
    }

    /** Builds the stand-in player; the components given are kept by the real library only. */
    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        public Builder setRenderersFactory(DefaultRenderersFactory renderersFactory) {
            return this;
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }
}
