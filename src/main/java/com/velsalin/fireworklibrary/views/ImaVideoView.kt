/*
 * Hosts a FireworkExoPlayer inside a LinearLayout and drives it from a Video model. setVideo
 * stores the ad listener and the video, inflates and configures the player through initPlayer,
 * then launches a coroutine that runs onVisibilityChanged, which starts playback once the view is
 * on screen. Attaching to a window releases an idle player, resets playback and prepares again.
 * Detaching cancels pending coroutines, drops the listener, pauses and releases the underlying
 * exoPlayer. setVideo must come before anything reaches initPlayer, since initPlayer throws
 * without a video.
 */
package com.velsalin.fireworklibrary.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import ck.v1_2
import ck.y0_2

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.google.android.exoplayer2.ui.PlayerView
import com.velsalin.fireworklibrary.FwSDK
import com.velsalin.fireworklibrary.models.Video
import com.velsalin.fireworkplayer.FireworkExoPlayer

import kf.BindingIds
import kf.ViewIds

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImaVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs), CoroutineScope {

    /**
     * Non-null after the first inflate, which makes initPlayer inflate the layout only once.
     */
    private var playerView: View? = null
    /**
     * Found as the parent of the inflated PlayerView; the as cast throws if that view is missing
     * or its parent is of another type.
     */
    private var player: FireworkExoPlayer? = null
    private var video: Video? = null
    private var imaListener: FireworkExoPlayer.AdListener? = null
    private var startMuted = false
    private var readyToStart = true

    private var hasPlayed = false
    private var focusRequested = false
    var duration: Long = 0

    /**
     * Its children are cancelled on detach; the job itself stays active for later attaches.
     */
    private val job = v1_2.b()

    /**
     * Work launched on this view runs in y0_2.c() combined with job, so cancelling job's children
     * stops it.
     */
    override val coroutineContext: CoroutineContext
        get() = y0_2.c().plus(
            job
        )

    /**
     * Runs only with a video set and the player not marked as playing; a playing player keeps its
     * exoPlayer across an attach.
     */
    private fun releasePlayer() {
        player?.let {
            if (video != null && !it.bPlay) {
                it.exoPlayer?.stop()
                it.exoPlayer?.release()
                it.exoPlayer = null
            }
        }
    }

    private fun restartPreparing() {
        video?.let { launchPrepare(it) }
    }

    /**
     * pausePlayer clears bPlay before the release, and exoPlayer is released here whether or not
     * it was playing.
     */
    private fun releaseAndClear() {
        clearListener()
        pausePlayer()
        player?.let {
            it.exoPlayer?.release()
            it.exoPlayer = null
        }
    }

    private fun isVisibleOnScreen(): Boolean {
        val rect = Rect()
        val visible = getGlobalVisibleRect(rect)
        // With widthPixels 1080, a visible part starting at left 1079 counts and one starting at
        // 1080 does not; getGlobalVisibleRect gives false when no part is visible.
        val screenWidth = resources.displayMetrics.widthPixels

        // Counts as visible only when the left edge of the visible part lies within the screen
        // width; vertical position is not checked.
        return visible && rect.left in 0 until screenWidth
    }

    /**
     * The layout is inflated and the listener copied only on the first call, but every call
     * reconfigures the player from the current video.
     */
    private fun initPlayer(context: Context) {
        val inflater = LayoutInflater.from(context)

        if (playerView == null) {
            playerView = inflater.inflate(BindingIds.imaVideoView, this, true)
            player = findViewById<PlayerView>(ViewIds.playerView)?.parent as FireworkExoPlayer
            imaListener?.let {
                player!!.imaListener = it
            }
        }

        video?.let { video ->
            player?.let {
                video.revealType?.let { revealType ->
                    it.revealType = revealType.toString()
                }
                // A frameless video without autoplay sets bFrameless; a frameless video with
                // autoplay sets autoPlayFrameless instead.
                it.bFrameless = video.kind == "frameless" && !video.autoplay
                it.autoPlay = video.autoplay
                it.autoPlayFrameless = video.autoplay && video.kind == "frameless"

                // In mode 0, autoplay zooms the secondary view, and every other case fits the main
                // view; non-frameless videos also get the 9:16 frame, which needs the parent to be
                // a ConstraintLayout or the cast throws.
                if (FwSDK.instance.playerMode() == 0) {
                    if (video.autoplay) {
                        findViewById<PlayerView>(ViewIds.secondaryPlayerView).setResizeMode(RESIZE_MODE_ZOOM)
                    } else {
                        if (video.kind == "frameless") {
                            findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_FIT)
                        } else if (video.height > video.width) {
                            findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_FIT)
                            setConstraints(parent as ConstraintLayout)
                        } else {
                            findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_FIT)
                            setConstraints(parent as ConstraintLayout)
                        }
                    }
                } else {
                    // In other modes the orientation picks the view and mode, e.g. 720 wide by
                    // 1280 high gives FIXED_HEIGHT on the secondary view, and a square video fits
                    // the main view.
                    if (video.autoplay) {
                        findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_ZOOM)
                    } else {
                        if (video.kind == "frameless") {
                            // Frameless videos lose their caption on the shared Video object
                            // itself.
                            video.caption = ""
                            findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_FIXED_WIDTH)
                        } else if (video.height > video.width) {
                            findViewById<PlayerView>(ViewIds.secondaryPlayerView).setResizeMode(RESIZE_MODE_FIXED_HEIGHT)
                        } else if (video.width > video.height) {
                            findViewById<PlayerView>(ViewIds.secondaryPlayerView).setResizeMode(RESIZE_MODE_FIXED_WIDTH)
                        } else {
                            findViewById<PlayerView>(ViewIds.playerView).setResizeMode(RESIZE_MODE_FIT)
                        }
                    }
                }
                // The same video URL goes to both player fields.
                it.imaUrl = video.url
                it.url = video.url
            }
        }
            ?: run { throw IllegalStateException("Attempt os initialize VideoPlayer without before setting video. Please use one of the setVideoMethods ") }

    }

    /**
     * Stops play-when-ready without releasing, so playback can resume on the same exoPlayer.
     */
    private fun pausePlayer() {
        player?.bPlay = false
        player?.exoPlayer?.setPlayWhenReady(false)
    }

    private fun setStartPlayback(startMuted: Boolean) {
        this.startMuted = startMuted

        // Nothing is forwarded when no player has been inflated yet.
        player?.setPlaying(startMuted)
    }

    /**
     * The body calls onVisibilityChanged rather than using the video argument; a run still pending
     * when the view detaches is dropped with the job's children.
     */
    private fun launchPrepare(video: Video) {
        launch {
            withContext(y0_2.c()) {
                onVisibilityChanged()
            }
        }
    }

    // Pins the video frame to the parent's top, start and end with a 9:16 ratio
    private fun setConstraints(parent: ConstraintLayout){
        // Cloning keeps the parent's other constraints; clearing the bottom lets the 9:16 ratio
        // set the height from the width, e.g. 1080 wide gives 1920 high.
        val cs = ConstraintSet()
        cs.clone(parent)
        cs.connect(ViewIds.videoFrame, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        cs.connect(ViewIds.videoFrame, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        cs.connect(ViewIds.videoFrame, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        cs.clear(ViewIds.videoFrame, ConstraintSet.BOTTOM)
        cs.setDimensionRatio(ViewIds.videoFrame, "9:16")
        cs.applyTo(parent)
        requestLayout()
    }

    fun clearListener() {
        imaListener = null
    }

    /**
     * The listener and video are stored before initPlayer so that the first inflate passes the
     * listener on and the video check passes.
     */
    fun setVideo(video: Video, imaAdListener: FireworkExoPlayer.AdListener) {
        imaListener = imaAdListener
        this.video = video
        this.readyToStart = true
        initPlayer(context)
        launchPrepare(video)
    }

    fun onVisibilityChanged() {
        // True only past 1000 ms of playback; with no exoPlayer it counts as false, so 800 ms or
        // no player resets hasPlayed.
        val passedThirdSecond = player?.exoPlayer?.let {
            it.currentPosition > 1000
        } ?: false
        if (!passedThirdSecond) {
            hasPlayed = false
        }
        // Playback starts only when the view is on screen and readyToStart is set; an off-screen
        // view is left as it is, not paused.
        if (isVisibleOnScreen()) {
            if (readyToStart) {
                setStartPlayback(true)
            }
            focusRequested = true
            isFocusableInTouchMode = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setBackground(ColorDrawable(Color.BLACK))
        // An idle player is released before playback is reset, and restartPreparing does nothing
        // until a video has been set.
        releasePlayer()
        setStartPlayback(false)
        restartPreparing()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the job's children stops pending prepare work; a view attached again after
        // this can still launch new work.
        if (!job.isCancelled) {
            job.cancelChildren()
        }
        // Runs after the child cancellation, so no pending prepare can restart playback on the
        // released player.
        releaseAndClear()
    }


}
