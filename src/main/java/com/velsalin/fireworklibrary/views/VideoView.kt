/*
 * Hosts a video player in a LinearLayout and drives it from shared player state. play stores the
 * video and callback, inflates the player layout once, picks a resize mode and constraints from
 * the video's display mode, orientation and SDK flags, and creates a fresh PlaybackTracker. On
 * attach the view subscribes to the data source's player states and error URLs. A state whose
 * encodedId matches this video starts playback, preparing first on an IO thread when needed, and
 * any other state pauses it. While tracking is on, a 16 ms handler loop copies position and
 * duration to the listener and tracker, and detaching cancels pending coroutines and releases
 * everything.
 */
package com.velsalin.fireworklibrary.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.cache.g_2
import com.velsalin.fireworklibrary.FwSDK
import com.velsalin.fireworklibrary.models.Video
import com.velsalin.fireworkplayer.FireworkExoPlayer

import sdk.ContextType
import sdk.DeviceUtil
import sdk.LayoutIds
import sdk.VideoPlayerCallback
import sdk.ViewIds

import ni.b_2

import org.json.JSONObject

import playback.PlaybackDataSource
import playback.PlayerState

import tracking.PlaybackTracker

import cache.CacheManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

/**
 * As its own CoroutineScope on the main dispatcher, the view owns job, so onDetachedFromWindow can
 * cancel children started by prepareStart while the scope stays usable after a later attach.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs), CoroutineScope {

    /**
     * Instances are used by this view and also handed to each PlaybackTracker through
     * setPlaybackListener. onPaused, onStarted and onRestarted have no default body, so
     * implementers must supply them.
     */
    interface PlaybackListener {
        /**
         * Called each time playback has progressed.
         *
         * @param playTime Playback timestamp, in milliseconds, that the listener is being notified
         *                 that play has reached.
         */
        fun onPositionChanged(playTime: Long) {}

        /**
         * Called when playback is paused
         */
        fun onPaused()

        /**
         * Called when playback has started
         */
        fun onStarted()

        /**
         * Called when playback starts from the beginning
         */
        fun onRestarted()

        /**
         * Has an empty default body, so implementers may ignore completion.
         */
        fun onCompleted() {}

        /**
         * Called when the duration is known
         */
        fun onDurationKnown(duration: Long) {}

    }

    /**
     * Most recent video given to play. initPlayer throws while it is null, and resumeVideo and
     * pauseVideo ignore calls in that state.
     */
    private var video: Video? = null

    /**
     * Sent as _video_id in the playback error event, with an empty string when null.
     */
    private var videoId: String? = null

    private var player: FireworkExoPlayer? = null

    private var stateSubscription: b_2? = null

    private var idSubscription: b_2? = null

    private var callback: VideoPlayerCallback? = null

    private var dataSource: PlaybackDataSource? = null

    private var config: g_2? = null

    /**
     * True while the progress loop should keep rescheduling itself. Only setTracking writes it,
     * and scheduleProgress and onStateChanged read it.
     */
    private var updating: Boolean = false

    /**
     * Reset on a restart in startPlayback and set once bufferedPercentage passes 65 in
     * updateProgress.
     */
    private var hasBuffered: Boolean = false

    private var playlistIndex = 0

    /**
     * Guards stopTracker so the tracker's stop runs once per start. startPlayback and resumeVideo
     * set it, and stopTracker clears it.
     */
    private var prepared = false

    /**
     * Cached values, updated by updateProgress only while the ExoPlayer reports a positive
     * duration, or set directly from outside.
     */
    private var currentPosition: Long = 0
    private var duration: Long = 0

    private var progressListener: PlaybackListener? = null
    private var rootView: View? = null
    private var playbackTracker: PlaybackTracker? = null
    /**
     * encodedId of the latest player state, whatever video it names. It is empty before the first
     * state and after release, so resumeVideo and pauseVideo ignore calls then.
     */
    private var activeId: String = ""

    /**
     * Set by play and resumeVideo and cleared by pauseVideo. startPlayback turns tracking on and
     * seeks only while it is true.
     */
    private var shouldPlay = true

    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    fun play(video: Video, startingPosi: Int, cb: VideoPlayerCallback?) {
        videoId = video.encodedId
        this.video = video
        callback = cb
        playlistIndex = startingPosi

        shouldPlay = true

        // Must come after this.video is assigned, because initPlayer throws IllegalStateException
        // when video is null.
        initPlayer(context)

        // The previous tracker is released before its reference is overwritten.
        playbackTracker?.release()
        playbackTracker = PlaybackTracker(context.applicationContext).apply {
            setCallback(cb)
            setPlaybackListener(progressListener)
        }

        // Preparation starts now only when the tracker asks for it. Either way, playback begins
        // only once this video is the active id.
        playbackTracker?.let {
            if (it.needsPreparation(video, startingPosi)) {
                prepareStart(video)
            }
        }

        // If an earlier player state already made this video active, the callback hears about it
        // immediately with the starting position.
        if (video.encodedId == activeId) {
            cb?.onVideoActive(startingPosi, video)
        }
    }

    /**
     * Each id emitted by errorUrls goes to onVideoIdChanged.
     */
    private fun subscribeIds() {
        idSubscription = dataSource?.errorUrls?.j { id ->
            onVideoIdChanged(id)
        }
    }

    /**
     * An id equal to this video's url logs a playback error and reports a start error to the SDK
     * event listener. Any other id, while player.bPlay is false, stops and releases the ExoPlayer
     * and clears the reference.
     */
    private fun onVideoIdChanged(id: String) {
        video?.let { video ->
            if (video.url == id) {
                val map = JSONObject()
                // The context type defaults to DISCOVER when the callback gives none. With no
                // callback the value is null, and JSONObject.put with null drops the context key.
                val context = if (callback != null) {
                    val ctx = callback!!.contextType ?: ContextType.DISCOVER
                    callback!!.contextValue(ctx)
                } else {
                    null
                }
                map.put("app_context_type", "embed_player")
                map.put("context", context)
                map.put("_video_id", videoId?:"")
                map.put("play_uid", "unknown")
                map.put("variant", video.variant ?: "")
                FwSDK.logEvent("video_player:playback_error", callback, map)

                // videoType "ad" yields video-ad-start-error, and any other type yields
                // video-start-error.
                playbackTracker?.let { t ->
                    FwSDK.eventListener?.onEvent(
                        if (video.videoType == "ad")
                            "video-ad-start-error" else "video-start-error",
                        t.eventParams
                    )
                }

            } else if (player?.bPlay?.not() == true) {
                player?.exoPlayer?.apply {
                    stop()
                    release()
                }
                player?.exoPlayer = null
            }
        }
    }

    /**
     * Each emitted PlayerState goes to onStateChanged.
     */
    private fun subscribeState() {
        stateSubscription = dataSource?.playerStates?.j { playerState ->
            onStateChanged(playerState)
        }
    }

    /**
     * Records activeId for every state, since prepareStart, resumeVideo and pauseVideo compare
     * against it. For this video with a non-null value it starts playback, and any other state
     * pauses the listener and stops tracking if the loop is running.
     */
    private fun onStateChanged(state: PlayerState) {
        activeId = state.encodedId
        video?.let { video ->
            if (video.encodedId == activeId && state.value != null) {
                // The tracker is null here after release, for example when the view is reattached
                // without a new play call.
                if (playbackTracker == null) {
                    playbackTracker = PlaybackTracker(context.applicationContext).apply {
                        setCallback(callback)
                        setPlaybackListener(progressListener)
                    }
                }

                // Anything but an explicit false from needsPreparation goes through prepareStart.
                if (playbackTracker?.needsPreparation(video, playlistIndex) != false) {
                    prepareStart(video)
                } else {
                    startPlayback()
                }
            } else {
                progressListener?.onPaused()
                if (updating) {
                    setTracking(false)
                    stopTracker()
                }
            }
        }
    }


    /**
     * Runs the tracker's prepare on the IO dispatcher, then on Main starts playback only if this
     * video is still active, because another state may arrive during preparation.
     */
    private fun prepareStart(video: Video) {
        launch(FwSDK.launchContext) {

            withContext(Dispatchers.IO) {
                playbackTracker?.prepare(video)
            }

            withContext(Dispatchers.Main) {
                if (video.encodedId == activeId) {
                    startPlayback()
                }
            }
        }
    }

    /**
     * Inflates the layout on the first call only, then configures the existing player from video
     * on every call.
     */
    private fun initPlayer(phoneContext: Context) {
        val inflater = LayoutInflater.from(phoneContext)

        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.videoView, this, true)
            // The player is the parent of the inflated PlayerView, and the cast throws if that
            // parent is not a FireworkExoPlayer.
            player = findViewById<PlayerView>(ViewIds.playerView)?.parent as FireworkExoPlayer
        }

        video?.let { video ->
            video.revealType?.let {
                player?.setRevealType(it.toString())
            }

            // the conditions for a frameless video

            player?.setBFrameless((video.displayMode == "frameless" && video.autoPlay.not()))

            // Frameless autoplay is signalled only through setAutoPlayFrameless, because
            // setBFrameless receives false when autoPlay is true.
            player?.setAutoPlay(video.autoPlay)
            player?.setAutoPlayFrameless(video.autoPlay && video.displayMode == "frameless")
            // minLength 0 selects the first rule set and any other value the second. Example: a
            // 1920x1080 non-autoplay, non-frameless video on a phone outside full screen gets
            // RESIZE_MODE_FIXED_WIDTH plus constraints here, but RESIZE_MODE_FIXED_HEIGHT under
            // the second set.
            if (FwSDK.minLength == 0) {
                if (video.autoPlay) {
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM

                } else if (video.displayMode == "frameless") {
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                } else if (
                    video.width > video.height
                ) {
                    // Landscape orientation
                    if (DeviceUtil.isTablet()) {
                        findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    } else {

                        if (FwSDK.isFullScreen) {
                            findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                                AspectRatioFrameLayout.RESIZE_MODE_FIT
                        } else {
                            findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                        }
                        // Requires the parent to be a ConstraintLayout, otherwise the cast throws
                        // ClassCastException.
                        val rootView = parent
                        setConstraints(rootView as ConstraintLayout)
                    }

                } else {         // Portrait orientation
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    if (DeviceUtil.isTablet().not()) {
                        val rootView = parent
                        setConstraints(rootView as ConstraintLayout)
                    }
                }
            } else {
                if (video.autoPlay) {
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                } else if (video.displayMode == "frameless") {
                    // Clears displayMode on the shared Video object, so a later initPlayer for
                    // this video no longer takes a frameless branch.
                    video.displayMode = ""
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                } else if (video.width > video.height) {
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                } else if (video.height > video.width) {
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                } else {
                    // Square videos, with equal width and height, reach this branch.
                    findViewById<PlayerView>(ViewIds.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
            player?.setUrl(video.url)
        } ?: throw IllegalStateException(
            "Attempt os initialize VideoPlayer without before" +
                    " setting video. Please use one of the setVideoMethods "
        )
    }

    /**
     * Pins the view with id ViewIds.videoView to the parent's top, start and end with a 9:16 ratio
     * and no bottom constraint, so its height follows its width. Outside full screen, the bottom
     * overlay and controls are anchored to the parent's bottom.
     */
    private fun setConstraints(rootLayout: ConstraintLayout) {
        val constraintSet = ConstraintSet()
        // Cloning starts from the parent's current constraints, so only the connections set below
        // change.
        constraintSet.clone(rootLayout)
        constraintSet.connect(ViewIds.videoView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        constraintSet.connect(ViewIds.videoView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        constraintSet.connect(ViewIds.videoView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraintSet.clear(ViewIds.videoView, ConstraintSet.BOTTOM)
        constraintSet.setDimensionRatio(ViewIds.videoView, "9:16")
        if (!FwSDK.isFullScreen) {
            constraintSet.connect(
                ViewIds.bottomOverlay,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                0
            )
            constraintSet.connect(
                ViewIds.bottomControls,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                0
            )
        }
        constraintSet.applyTo(rootLayout)
        this.requestLayout()
    }

    /**
     * Afterwards resumeVideo and pauseVideo are no-ops and the tracker is gone, so a new play call
     * is needed before playback can resume.
     */
    private fun release() {

        activeId = ""

        stateSubscription?.m()
        idSubscription?.m()

        pausePlayback()

        // Whatever the flag was before, released ends up true.
        video?.takeUnless { it.released }?.released = true
        player?.let {
            it.exoPlayer?.release()
            it.exoPlayer = null
        }
        playbackTracker?.release()
        playbackTracker = null
    }

    /**
     * Tells the listener, stops playWhenReady, and stops the tracker if it was started.
     */
    private fun pausePlayback() {
        progressListener?.onPaused()
        player?.apply {
            setBPlay(false)
            exoPlayer?.playWhenReady = false
        }
        stopTracker()
    }

    /**
     * A position above 1000 ms counts as a resume (onStarted). Anything lower counts as a restart,
     * which resets hasBuffered and, when playing, seeks to 0. Example: at 800 ms the listener gets
     * onRestarted and playback jumps to the start. Off screen, only the listener call happens.
     */
    private fun startPlayback() {
        if ((player?.exoPlayer?.currentPosition ?: 0L) > 1000) {
            progressListener?.onStarted()
        } else {
            hasBuffered = false
            progressListener?.onRestarted()
        }
        if (isVisibleOnScreen()) {

            if (shouldPlay) {
                setTracking(true)
                if ((player?.exoPlayer?.currentPosition ?: 0L) <= 1000) seekTo(0)
                // Passes the video and the player's rotation, truncated to Int, to the callback.
                player?.rotationListener = object : FireworkExoPlayer.RotationListener {
                    override fun onRotationExceeded() {
                        video?.let { v -> callback?.onVideoRotated(v, player?.rotation?.toInt()) }
                    }
                }
            }


            // Set even when shouldPlay is false, so a later pause still calls the tracker's stop.
            prepared = true

            // Lets the view take focus in touch mode, so key events can reach dispatchKeyEvent and
            // the tracker.
            isFocusableInTouchMode = true

        }
    }

    private fun isVisibleOnScreen(): Boolean {
        val bounds = Rect()
        val shown = this.getGlobalVisibleRect(bounds)
        // Counts as visible only when part of the view is visible and the left edge of the globally
        // visible rectangle falls within the screen width. A view scrolled off to the side, such as
        // a neighbouring page in a pager, fails this test and is not started.
        return shown && bounds.left in 0 until resources.displayMetrics.widthPixels
    }

    /**
     * Returns early when not prepared, so repeated pauses call the tracker's stop only once.
     */
    private fun stopTracker() {
        if (!prepared) {
            return
        }

        prepared = false

        playbackTracker?.stop()
    }

    /**
     * Does nothing while off screen. onStarted fires only once the ExoPlayer knows a positive
     * duration, and the progress loop restarts either way.
     */
    private fun resumeTracking() {

        if (!isVisibleOnScreen()) {
            return
        }

        player?.exoPlayer?.let {
            if (it.duration > 0) {
                progressListener?.onStarted()

            }
        }

        setTracking(true)
    }

    private fun seekTo(curTime: Long) {
        player?.exoPlayer?.seekTo(curTime)
    }

    /**
     * Pending ticks are always removed first, so enabling twice never runs two loops.
     * View.getHandler is null while detached, so nothing is posted then. If player is null, only
     * the flag changes.
     */
    private fun setTracking(enabled: Boolean) {
        updating = enabled

        player?.let {
            it.setPlaying(updating)

            handler?.removeCallbacks(progressRunnable)

            if (updating) {
                scheduleProgress()
               it.exoPlayer?.let {e->
                   progressListener?.onDurationKnown(e.duration)
               }

            }
        }
    }


    /**
     * A single instance, so removeCallbacks finds exactly what postDelayed queued.
     */
    private val progressRunnable = Runnable {
        updateProgress()
    }

    /**
     * While duration is unknown (zero or negative), nothing is copied but polling continues. The
     * loop ends only when updating turns false.
     */
    private fun updateProgress() {

        player?.exoPlayer?.let {
            if (it.duration > 0) {
                duration = it.duration

                video?.duration = duration
                playbackTracker?.updateDuration(it.duration)
                currentPosition = it.currentPosition
                progressListener?.onPositionChanged(it.currentPosition)
                playbackTracker?.progressEmitter?.a(Pair(it.currentPosition, playbackTracker?.videoIndex ?: 0))
            }

            if (it.bufferedPercentage > 65 && !hasBuffered) {
                hasBuffered = true
            }
        }

        scheduleProgress()
    }

    /**
     * A 16 ms delay gives roughly 60 updates per second.
     */
    private fun scheduleProgress() {
        if (updating) {
            handler?.postDelayed(progressRunnable, 16)
        }
    }

    /**
     * Ignored unless a video is set and encodedId equals activeId. Setting prepared lets a later
     * pause stop the tracker.
     */
    fun resumeVideo(encodedId: String) {
        if (video == null || encodedId != activeId) {
            return
        }

        shouldPlay = true

        prepared = true

        playbackTracker?.resume()

        resumeTracking()
    }

    /**
     * Clearing shouldPlay stops a later startPlayback from turning tracking back on.
     */
    fun pauseVideo(encodedId: String) {

        if (video == null || encodedId != activeId) {
            return
        }

        shouldPlay = false

        playbackTracker?.pause()

        pausePlayback()
    }

    /**
     * Writes the cached position into the tracker's eventParams, so it stays there for later
     * events as well.
     */
    fun onShare() {
        playbackTracker?.let {
            it.eventParams.put("progress", getCurrentPosition())
            FwSDK.eventListener
                ?.onEvent("video-share", it.eventParams)
        }
    }

    fun onCtaClick() {
        playbackTracker?.let {
            it.eventParams.put("progress", getCurrentPosition())
            FwSDK.eventListener
                ?.onEvent("video-click-cta", it.eventParams)
        }

        playbackTracker?.onCtaClick()
    }

    /**
     * The tracker sees every key event first, and its handling does not change the return value.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        playbackTracker?.onKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns the cached value, not a live player position.
     */
    fun getCurrentPosition() = currentPosition

    fun getDuration() = duration

    /**
     * Only a TextureView surface can be read as a bitmap, and any other surface, or none, gives
     * null.
     */
    fun getBitmap(): Bitmap? {

        val ee = findViewById<PlayerView>(ViewIds.playerView).videoSurfaceView

        return when (ee) {
            is TextureView -> {
                ee.bitmap
            }
            else -> {
                null
            }
        }
    }

    fun getPlaybackTracker(): PlaybackTracker? {
        return playbackTracker
    }

    /**
     * Trackers created later receive the listener in play or onStateChanged.
     */
    fun setProgressListener(listener: PlaybackListener?) {
        progressListener = listener
        playbackTracker?.setPlaybackListener(listener)
    }

    fun setCurrentPosition(long: Long) {
        currentPosition = long
    }

    fun setDuration(long: Long) {
        duration = long
    }

    /**
     * Subscriptions are made on each attach to match release on detach. setTracking(false) also
     * removes any leftover progress ticks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        background = ColorDrawable(Color.BLACK)
        dataSource = FwSDK.playerDataSource

        config = CacheManager.cache

        playbackTracker?.setLastProgress(Integer.MIN_VALUE)

        subscribeIds()

        setTracking(false)

        subscribeState()
    }
    /**
     * cancelChildren keeps job active, so coroutines can still be launched after the view is
     * reattached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancelChildren()

        release()
    }

}
