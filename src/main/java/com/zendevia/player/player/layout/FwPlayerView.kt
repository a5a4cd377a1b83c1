/*
 * Tracks which VideoPlayerLayoutState the view is in and reports every reevaluation to subclasses.
 * Reevaluation runs on each size change and whenever the player registered through initPlayer
 * starts playing. Auto-play wins first, then picture-in-picture, then a shrink in both dimensions,
 * then filling the window width, otherwise DEFAULT. The state found on the first play event is
 * kept as the initial state and is not overwritten afterwards.
 */
package com.zendevia.player.player.layout

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zendevia.android.exoplayer2.ui.PlayerView
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.player.Player

abstract class FwPlayerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
): FrameLayout(context, attributeSet), PlaybackEventObserver {
    abstract val exoPlayerView: PlayerView

    var initialVideoPlayerLayoutState: VideoPlayerLayoutState? = null
        private set
    var videoPlayerLayoutState: VideoPlayerLayoutState = VideoPlayerLayoutState.DEFAULT
        private set
    var player: Player? = null

    internal fun initPlayer(player: Player) {
        player.registerObserver(this)
        this.player = player
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        when (playerEvent) {
            is PlayerEvent.OnPlayingChanged -> {
                // Pause events are ignored, so player events reevaluate the layout only when
                // playback starts.
                if (!playerEvent.isPlaying) {
                    return
                }

                // Called without sizes, all dimensions are 0, so the shrink check is false and the
                // result depends on auto-play, picture-in-picture and window width.
                revaluatePlayerLayoutState()

                if (initialVideoPlayerLayoutState == null) {
                    initialVideoPlayerLayoutState = videoPlayerLayoutState
                }
            }
            else -> return
        }
    }

    private fun detectPlayerLayoutState(
        width: Int = 0,
        height: Int = 0,
        oldWidth: Int = 0,
        oldHeight: Int = 0
    ): VideoPlayerLayoutState {
        var videoPlayerLayoutState = VideoPlayerLayoutState.DEFAULT

        // Both dimensions must drop: 1080x600 to 540x300 counts as smaller, while 1080x600 to
        // 1080x300 does not.
        val isSmaller = width < oldWidth && height < oldHeight

        when {
            isAutoPlay() -> {
                videoPlayerLayoutState = VideoPlayerLayoutState.AUTO_PLAY
            }
            isInPipMode() -> {
                videoPlayerLayoutState = VideoPlayerLayoutState.MINIMIZED
            }
            isSmaller -> {
                videoPlayerLayoutState = VideoPlayerLayoutState.DEFAULT
            }
            isFullScreenWidth() -> {
                videoPlayerLayoutState = VideoPlayerLayoutState.FULL_SCREEN
            }
        }

        return videoPlayerLayoutState
    }

    private fun isAutoPlay(): Boolean = player?.isAutoPlay ?: false

    /**
     * Requires the view's context to be an Activity; the view counts as full screen when its width
     * equals the window's decor view width.
     */
    private fun isFullScreenWidth() = (context as Activity).window.decorView.width == this.width

    private fun isInPipMode() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        (context as Activity).isInPictureInPictureMode
    else
        false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        revaluatePlayerLayoutState(w, h, oldw, oldh)
    }

    private fun revaluatePlayerLayoutState(
        width: Int = 0,
        height: Int = 0,
        oldWidth: Int = 0,
        oldHeight: Int = 0
    ) {
        val newPlayerLayoutState = detectPlayerLayoutState(width, height, oldWidth, oldHeight)
        // Subclasses are notified on every reevaluation, even when the state is unchanged.
        onPlayerLayoutStateReevaluated(newPlayerLayoutState)

        if (videoPlayerLayoutState == newPlayerLayoutState) {
            return
        }

        videoPlayerLayoutState = newPlayerLayoutState
    }

    abstract fun onPlayerLayoutStateReevaluated(playerLayoutState: VideoPlayerLayoutState)
}
