/*
 * Builds its frame in code with three layers, the video, an overlay and a pause icon, and relays
 * VideoView's prepared, completion, info and error callbacks to one listener. Settings are kept in
 * fields and applied to the MediaPlayer when VideoView reports it prepared, since before then
 * there is none to set. initialized marks that a URL has been handed to VideoView; setMediaUrl and
 * stop clear it, and play on an uninitialised player prepares first and starts from the prepared
 * callback.
 */
package com.pelnora.selfcare.custom_video_player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * The video banners' and video pages' player: a VideoView in a frame. setMediaUrl names the video,
 * prepare loads it (and starts it when auto play is on, at the position set before), play and
 * pause drive it, and the listener hears each change. Muting, looping and the controls are set
 * before prepare. The other method names callers use (startPlayback, pausePlayback, preparePlayer,
 * ...) are the same actions.
 */
public class CustomVideoPlayer extends FrameLayout {

    /** What a caller hears of the player; each has an empty default. */
    public interface PlaybackListener {
        default void onPrepared() {
        }

        default void onStarted() {
        }

        default void onPaused() {
        }

        default void onResumed() {
        }

        default void onMuteChanged(boolean muted) {
        }

        default void onBufferingChanged(boolean buffering) {
        }

        default void onCompleted() {
        }
    }

    /**
     * The video's view. Resize mode 0 fits the video in the frame; mode 1 keeps the frame's width
     * and sizes the height to the video.
     */
    public class PlayerView extends VideoView {
        private int resizeMode = 0;

        PlayerView(Context context) {
            super(context);
            // a VideoView takes focus as it is made, and the page that scrolls around a banner would scroll to it
            setFocusable(false);
            clearFocus();
        }

        public void setResizeMode(int resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Mode 1 takes the width given and the video's aspect ratio: 1080 px wide with a 1920
            // x 1080 video gives 1080 * 1080 / 1920 = 607 px, integer division dropping the half;
            // before prepare, or in any other mode, VideoView measures.
            if (resizeMode == 1 && mediaPlayer != null && mediaPlayer.getVideoWidth() > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, width * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private final PlayerView videoView;
    /** A layer over the video (its background shades or hides the picture). */
    private final View overlayView;
    /** Shown while the video is paused. */
    private final ImageView pauseIcon;
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private String mediaUrl;
    private boolean autoPlay = false;
    private boolean muted = false;
    private boolean looping = false;
    private boolean controlsEnabled = false;
    private boolean fromHome = false;
    private boolean fullScreenEnabled = false;
    private boolean initialized = false;
    /**
     * Tells play whether to report onStarted or onResumed; stop resets it.
     */
    private boolean wasStarted = false;
    /**
     * Milliseconds to seek to once prepared; 0 or less means from the start.
     */
    private long startPosition = 0;

    public CustomVideoPlayer(Context context) {
        this(context, null);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new PlayerView(context);
        // Added in this order so the overlay covers the video and the pause icon sits centred on
        // top of both.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlayView = new View(context);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pauseIcon = new ImageView(context);
        pauseIcon.setImageResource(android.R.drawable.ic_media_pause);
        pauseIcon.setVisibility(GONE);
        addView(pauseIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            // Kept so looping, volume and resize mode 1 can reach the player; it is null from
            // prepare until this callback.
            mediaPlayer = mp;
            mp.setLooping(looping);
            applyVolume();
            // A position set with setPlayBackPosition before this point is applied here, before
            // any auto play.
            if (startPosition > 0) {
                videoView.seekTo((int) startPosition);
            }
            if (listener != null) {
                listener.onPrepared();
            }
            // autoPlay is also set by play on an unprepared player, which is how that call gets
            // its video started.
            if (autoPlay) {
                play();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompleted();
            }
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (listener != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                // Buffering start reports true and buffering end false; other info codes are
                // passed over, and returning false leaves them to VideoView.
                listener.onBufferingChanged(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return false;
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            AppLogger.logInfo("CustomVideoPlayer", "error " + what + "/" + extra + " for " + mediaUrl);
            if (listener != null) {
                // An error ends any buffering state the listener shows; returning true marks the
                // error handled, so VideoView shows no error dialog and does not report
                // completion.
                listener.onBufferingChanged(false);
            }
            return true;
        });
    }

    public CustomVideoPlayer setOnPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomVideoPlayer setMediaUrl(String url) {
        this.mediaUrl = url;
        // A new URL needs a new prepare, so the next play loads it.
        this.initialized = false;
        return this;
    }

    public CustomVideoPlayer setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public CustomVideoPlayer setMuted(boolean muted) {
        // The listener hears onMuteChanged on every call, even when the value does not change.
        this.muted = muted;
        applyVolume();
        if (listener != null) {
            listener.onMuteChanged(muted);
        }
        return this;
    }

    public CustomVideoPlayer setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
        return this;
    }

    public CustomVideoPlayer setMute(boolean muted) {
        return setMuted(muted);
    }

    public CustomVideoPlayer setLoop(boolean looping) {
        return setLooping(looping);
    }

    public CustomVideoPlayer setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
        // Enabling attaches a new MediaController each time; disabling removes it.
        videoView.setMediaController(enabled ? new MediaController(getContext()) : null);
        return this;
    }

    public CustomVideoPlayer setShowControls(boolean show) {
        return setControlsEnabled(show);
    }

    public CustomVideoPlayer setControlsVisible(boolean visible) {
        return setControlsEnabled(visible);
    }

    public CustomVideoPlayer setShowController(boolean show) {
        return setControlsEnabled(show);
    }

    public CustomVideoPlayer setFullScreenEnabled(boolean enabled) {
        this.fullScreenEnabled = enabled;
        return this;
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    /** Ends the settings chain: the player is ready for prepare. */
    public CustomVideoPlayer build() {
        // Both calls only reach a player already prepared; otherwise onPrepared applies the same
        // fields.
        setLooping(looping);
        applyVolume();
        return this;
    }

    public CustomVideoPlayer setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
        return this;
    }

    public boolean isFromHome() {
        return fromHome;
    }

    public void setPlayBackPosition(long millis) {
        this.startPosition = millis;
        // Before prepare the value is only stored, for onPrepared to use.
        if (initialized && mediaPlayer != null) {
            videoView.seekTo((int) millis);
        }
    }

    /** Loads the video named by setMediaUrl. */
    public void prepare() {
        // With no URL nothing happens and the player stays uninitialised.
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            return;
        }
        initialized = true;
        // Drops the previous player so nothing uses it until the new one is prepared.
        mediaPlayer = null;
        videoView.setVideoURI(Uri.parse(mediaUrl));
    }

    public void preparePlayer() {
        prepare();
    }

    public void setupPlayer() {
        prepare();
    }

    public void initialize() {
        prepare();
    }

    public void apply() {
        prepare();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void play() {
        if (!initialized) {
            // The video starts from onPrepared; autoPlay stays on afterwards, so a later prepare
            // also starts playing.
            autoPlay = true;
            prepare();
            return;
        }
        videoView.start();
        pauseIcon.setVisibility(GONE);
        if (listener != null) {
            // The first play after construction or stop reports onStarted, later ones onResumed.
            if (wasStarted) {
                listener.onResumed();
            } else {
                listener.onStarted();
            }
        }
        wasStarted = true;
    }

    public void start() {
        play();
    }

    public void startPlayback() {
        play();
    }

    public void pause() {
        // Pausing a player that is not playing does nothing and tells the listener nothing.
        if (videoView.isPlaying()) {
            videoView.pause();
            pauseIcon.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    public void pausePlayback() {
        pause();
    }

    public void pauseVideo() {
        pause();
    }

    public void stop() {
        // Stopping releases VideoView's player; a later play prepares the same URL again from
        // scratch and reports onStarted.
        videoView.stopPlayback();
        mediaPlayer = null;
        initialized = false;
        wasStarted = false;
    }

    public void release() {
        stop();
        mediaPlayer = null;
    }

    public void releasePlayer() {
        release();
    }

    public PlayerView getPlayerView() {
        return videoView;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public ImageView getPauseIcon() {
        return pauseIcon;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public long getCurrentTime() {
        // VideoView's position, in milliseconds.
        return videoView.getCurrentPosition();
    }

    public long getTotalTime() {
        return videoView.getDuration();
    }

    private void applyVolume() {
        // Does nothing before prepare; onPrepared calls it again once the player exists.
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
