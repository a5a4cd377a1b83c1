/*
 * Plays a Playable's URI on an Android MediaPlayer and reports what happens to two kinds of
 * receivers. prepare replaces any existing MediaPlayer, reattaches the stored display and mute
 * state, and routes the player's prepared, seek, error, completion, buffering and video-size
 * callbacks back into this object. Lifecycle changes become PlayerEvent objects sent to the
 * strongly held PlaybackEventObserver list, and are dropped while currentPlayable is null. Error,
 * mute and progress callbacks go to weakly held listener lists. The instance registers itself with
 * the ProgressUpdateLooper at construction, and updateProgress turns positions into progress and
 * quartile events.
 */
package com.zendevia.player.player.internal.light

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.MEDIA_ERROR_IO
import android.media.MediaPlayer.MEDIA_ERROR_MALFORMED
import android.media.MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
import android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED
import android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT
import android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.net.Uri
import android.view.SurfaceView
import com.zendevia.player.common.Playable
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.RepeatMode.NONE
import com.zendevia.player.common.RepeatMode.ONE
import com.zendevia.player.errors.PlayerError
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.lifecycle.PlayerEvent.OnEnded
import com.zendevia.player.lifecycle.PlayerEvent.OnError
import com.zendevia.player.lifecycle.PlayerEvent.OnIdle
import com.zendevia.player.lifecycle.PlayerEvent.OnPlaybackProgressChanged
import com.zendevia.player.lifecycle.PlayerEvent.OnPrepared
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress
import com.zendevia.player.lifecycle.PlayerEvent.OnSeek
import com.zendevia.player.lifecycle.PlayerEvent.OnStarted
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.ProgressUpdateLooper.ProgressUpdater
import com.zendevia.player.player.util.PercentCalculator
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * muted only seeds isMutedState; that flag, not the MediaPlayer, holds the mute state, so it
 * carries over to every player prepare creates.
 */
internal class LightPlayerImpl(
    private val context: Context,
    progressUpdateLooper: ProgressUpdateLooper,
    private var repeatMode: RepeatMode = NONE,
    muted: Boolean
) : LightPlayer, OnErrorListener, ProgressUpdater {

    /**
     * Set by prepare and left in place by release; every notify method checks it before building
     * an event.
     */
    override var currentPlayable: Playable? = null
    /**
     * Last percentage from PercentCalculator, so updateProgress sends a quartile event only when
     * the value changes.
     */
    private var currentProgressPercent = 0
    /**
     * Kept so that a MediaPlayer created later by prepare can be attached to the same surface.
     */
    private var display: SurfaceView? = null
    /**
     * Null until the first prepare and after release; all calls on it are null-safe, so those
     * states turn playback calls into no-ops.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Weak references let listeners be collected; cleared references are skipped at notify time
     * but stay in the list.
     */
    private val progressListeners = mutableListOf<WeakReference<ProgressListener>>()
    private val errorListeners = mutableListOf<WeakReference<ErrorListener>>()
    private val stateListeners = mutableListOf<WeakReference<StateListener>>()
    private val muteListeners = mutableListOf<WeakReference<MuteListener>>()
    /**
     * Unlike the listener lists, observers are held strongly until deregisterObserver removes
     * them.
     */
    private var lifecycleObservers = arrayListOf<PlaybackEventObserver>()
    private val isMutedState = AtomicBoolean(muted)

    init {
        progressUpdateLooper.addPlayer(this)
    }

    /**
     * OnEnded takes isAd straight from the playable, not isPlayingAd, because playback has already
     * stopped here. With repeat ONE the track restarts from zero; the seek produces an OnSeek
     * through the seek-complete listener, but no OnStarted, because play is bypassed.
     */
    private val endNotifier = OnCompletionListener {
        if (currentPlayable == null) {
            return@OnCompletionListener
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(OnEnded(currentPlayable!!, currentProgress(), currentPlayable!!.isAd))
        }
        when (repeatMode) {
            ONE -> with(mediaPlayer) {
                this?.seekTo(0)
                this?.start()
            }
            else -> Unit
        }
    }

    override fun isAutoPlay(): Boolean {
        return currentPlayable?.autoplay ?: false
    }

    override fun isPlaying(): Boolean {
        // MediaPlayer.isPlaying throws IllegalStateException in some player states; any exception
        // counts as not playing.
        return try {
            mediaPlayer?.isPlaying ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Milliseconds from the MediaPlayer, or 0 when there is none.
     */
    override val currentPosition: Long
        get() = mediaPlayer?.currentPosition?.toLong() ?: 0

    override fun isMuted() = isMutedState.get()

    /**
     * Delegates to the default implementation in LightPlayer.
     */
    override fun toggleMute() {
        super.toggleMute()
    }

    /**
     * The flag is set before listeners run, so they read true. Listeners are told even when the
     * player was already muted, which happens on every prepare.
     */
    override fun mute() {
        isMutedState.set(true)
        mediaPlayer?.setVolume(0f, 0f)
        muteListeners.forEach { weakReference ->
            val muteListener = weakReference.get()
            if (muteListener != null) {
                muteListener.onMuteChanged(isMutedState.get(), this)
            }
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    override fun onError(
        player: MediaPlayer?,
        what: Int,
        extra: Int,
    ): Boolean {
        // For a server-died error this call already recreates the player, so the OnError progress
        // is read from the new MediaPlayer.
        val errorMessage = extractPlayerErrorMessage(what, extra)
        notifyError(PlayerError(what, errorMessage, null))
        return true
    }

    override fun pause() {
        mediaPlayer?.pause()
        notifyPlayingChanged()
    }

    /**
     * OnStarted is emitted on every call, including a restart after pause; resume emits only
     * OnPlayingChanged.
     */
    override fun play() {
        mediaPlayer?.start()
        notifyStart()
        notifyPlayingChanged()
    }

    /**
     * If isPlaying swallowed an exception, this falls through to play.
     */
    override fun playPause() {
        if (isPlaying()) {
            pause()
        } else {
            play()
        }
    }

    /**
     * The order matters: currentPlayable is set first so OnIdle and the mute notifications refer
     * to the new item, and the old player is released before it is replaced.
     */
    override fun prepare(
        playable: Playable,
        autoPlay: Boolean,
    ) {
        currentPlayable = playable
        mediaPlayer?.release()
        // MediaPlayer.create returns null on failure; every later step then does nothing and no
        // error event is sent.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(playable.uri))
        mediaPlayer?.setDisplay(display?.holder)
        notifyIdle()
        // Reapplies the stored mute state to the new player's volume.
        if (isMutedState.get()) {
            mute()
        } else {
            unmute()
        }
        // When this runs, it emits OnPrepared and, with autoPlay, starts playback and pushes one
        // progress update at once.
        mediaPlayer?.setOnPreparedListener {
            notifyPreparation()
            if (autoPlay) {
                play()
                // Right after start the position may still be 0, in which case updateProgress
                // returns without reporting.
                updateProgress()
            }
        }
        mediaPlayer?.setOnSeekCompleteListener {
            notifySeek()
        }
        mediaPlayer?.setOnErrorListener(this@LightPlayerImpl)
        mediaPlayer?.setOnCompletionListener(endNotifier)
        mediaPlayer?.setOnBufferingUpdateListener { _, _ -> notifyBuffering() }
        mediaPlayer?.setOnVideoSizeChangedListener { _, width, height ->
            setFitToFillAspectRatio(width, height)
        }
    }

    /**
     * Only the MediaPlayer is dropped; the playable, listeners and display stay, so prepare can be
     * called again.
     */
    override fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun resume() {
        mediaPlayer?.start()
        notifyPlayingChanged()
    }

    override fun setDisplay(display: SurfaceView?) {
        this.display = display
        mediaPlayer?.setDisplay(display?.holder)
    }

    override fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode
    }

    /**
     * Emits no event, unlike pause and play.
     */
    override fun stop() {
        mediaPlayer?.stop()
    }

    override fun unmute() {
        isMutedState.set(false)
        mediaPlayer?.setVolume(1f, 1f)
        muteListeners.forEach { weakReference ->
            val muteListener = weakReference.get()
            if (muteListener != null) {
                muteListener.onMuteChanged(isMutedState.get(), this)
            }
        }
    }

    override fun updateProgress() {
        // Nothing is reported while the player sits at position zero
        if (mediaPlayer?.currentPosition?.toLong() == 0L) return

        // A quartile event fires only when the percentage differs from the stored one. If the last
        // tick stored 24 and this one gives 25, OnFirstQuartile is sent once, and later ticks
        // still at 25 send nothing.
        val progress = this.currentProgress()
        val percentage = PercentCalculator.calculatePercentage(progress)
        if (percentage != this.currentProgressPercent) {
            this.currentProgressPercent = percentage
            this.notifyQuartileChange(progress)
        }
        // The progress event and the progress listeners fire on every call, whether or not the
        // percentage changed.
        notifyLifecycleObservers(progress)
        progressListeners.forEach { weakReference ->
            val progressListener = weakReference.get()
            if (progressListener != null) {
                progressListener.onProgressChanged(progress)
            }
        }
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        this.errorListeners.add(WeakReference(errorListener))
    }

    override fun addOnMuteListener(listener: MuteListener) {
        this.muteListeners.add(WeakReference(listener))
    }

    override fun addPlayerStateListener(stateListener: StateListener) {
        this.stateListeners.add(WeakReference(stateListener))
    }

    override fun addProgressListener(progressListener: ProgressListener) {
        this.progressListeners.add(WeakReference(progressListener))
    }

    override fun removeProgressListener(progressListener: ProgressListener) {
        // Matches by identity, so an equal but distinct listener object is left registered.
        this.progressListeners.removeAll { it.get() === progressListener }
    }

    override fun deregisterObserver(playbackEventObserver: PlaybackEventObserver) {
        this.lifecycleObservers.remove(playbackEventObserver)
    }

    override fun registerObserver(playbackEventObserver: PlaybackEventObserver) {
        this.lifecycleObservers.add(playbackEventObserver)
    }

    /**
     * Duration and position come from the MediaPlayer, each 0 without one; the third argument is
     * always 0.
     */
    private fun currentProgress(): Progress =
        Progress(
            mediaPlayer?.duration?.toLong() ?: 0L,
            mediaPlayer?.currentPosition?.toLong() ?: 0L,
            0L
        )

    private fun extractPlayerErrorMessage(
        what: Int,
        extra: Int,
    ): String {
        // MEDIA_ERROR_UNKNOWN carries the real cause in extra, so extra chooses the message then.
        // For example, with what unknown and extra MEDIA_ERROR_IO the result is the
        // file-or-network text followed by EXTRA_CODE_STRING, a space and the extra value.
        // PlayerError still gets the original what.
        val errorMessage =
            when (if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) extra else what) {
                MEDIA_ERROR_UNSUPPORTED -> MEDIA_FRAMEWORK_ERROR_MESSAGE
                MEDIA_ERROR_SERVER_DIED -> {
                    // The old player is unusable after the media server died, so a new one is created
                    // prepare releases the old player and gives the replacement the listeners,
                    // display and volume.
                    currentPlayable?.let { prepare(it, false) }
                    SERVER_DIED_ERROR_MESSAGE
                }
                MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> NO_PROGRESSIVE_PLAYBACK_ERROR_MESSAGE
                MEDIA_ERROR_IO -> FILE_OR_NETWORK_ERROR_MESSAGE
                MEDIA_ERROR_MALFORMED -> CODING_STANDARD_ERROR_MESSAGE
                MEDIA_ERROR_TIMED_OUT -> TIMEOUT_ERROR_MESSAGE
                else -> UNKNOWN_ERROR_MESSAGE
            }
        return errorMessage + EXTRA_CODE_STRING + " " + extra
    }

    /**
     * True only for an ad that is playing right now, so events from a paused ad report false.
     */
    private fun isPlayingAd() = currentPlayable?.isAd == true && isPlaying()

    private fun notifyBuffering() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(PlayerEvent.OnBuffering(currentPlayable!!, currentProgress(), isPlayingAd()))
        }
    }

    /**
     * Error listeners are called even before any playable is prepared; lifecycle observers only
     * after.
     */
    private fun notifyError(playerError: PlayerError) {
        errorListeners.forEach { weakReference ->
            val errorListener = weakReference.get()
            if (errorListener != null) {
                errorListener.onError(playerError, currentPlayable)
            }
        }

        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(
                OnError(
                    currentPlayable!!,
                    currentProgress(),
                    isPlayingAd(),
                    playerError
                )
            )
        }
    }

    private fun notifyIdle() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(OnIdle(currentPlayable!!, currentProgress(), isPlayingAd()))
        }
    }

    private fun notifyLifecycleObservers(progress: Progress) {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            // The fourth argument is always true here.
            playerEventObserver.onPlayerEvent(
                OnPlaybackProgressChanged(
                    currentPlayable!!,
                    progress,
                    isPlayingAd(),
                    true
                )
            )
        }
    }

    /**
     * isPlaying is read after the state change, so the event carries the new state.
     */
    private fun notifyPlayingChanged() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(
                PlayerEvent.OnPlayingChanged(
                    currentPlayable!!,
                    currentProgress(),
                    isPlayingAd(),
                    isPlaying()
                )
            )
        }
    }

    private fun notifyPreparation() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(OnPrepared(currentPlayable!!, currentProgress(), isPlayingAd()))
        }
    }

    private fun notifyQuartileChange(progress: Progress) {
        if (currentPlayable == null) {
            return
        }
        val event =
            when (currentProgressPercent) {
                25 -> OnProgress.OnFirstQuartile(currentPlayable!!, progress, isPlayingAd())
                50 -> OnProgress.OnSecondQuartile(currentPlayable!!, progress, isPlayingAd())
                75 -> OnProgress.OnThirdQuartile(currentPlayable!!, progress, isPlayingAd())
                90 -> OnProgress.OnLast90PercentOfTheVideo(currentPlayable!!, progress, isPlayingAd())
                else -> null
            }

        event?.let {
            for (playerEventObserver in lifecycleObservers) {
                playerEventObserver.onPlayerEvent(event)
            }
        }
    }

    private fun notifySeek() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(OnSeek(currentPlayable!!, currentProgress(), isPlayingAd()))
        }
    }

    private fun notifyStart() {
        if (currentPlayable == null) {
            return
        }
        for (playerEventObserver in lifecycleObservers) {
            playerEventObserver.onPlayerEvent(OnStarted(currentPlayable!!, currentProgress(), isPlayingAd()))
        }
    }

    private fun setFitToFillAspectRatio(
        videoWidth: Int,
        videoHeight: Int,
    ) {
        if (mediaPlayer == null) {
            return
        }

        if (display == null) {
            return
        }

        // One side is kept equal to the view and the other is scaled to the video's aspect ratio.
        // A 1080x1920 view with 1920x1080 video has widthRatio 0.5625 and heightRatio about 1.78,
        // so the width stays 1080 and the height becomes 1080*1080/1920 = 607 after integer
        // truncation.
        val videoView = display!!
        val layoutParams = videoView.layoutParams

        val viewWidth = videoView.width
        val viewHeight = videoView.height
        val widthRatio = viewWidth.toFloat() / viewHeight
        val height: Int
        val width: Int

        val heightRatio = videoWidth.toFloat() / videoHeight
        if (widthRatio <= heightRatio) {
            layoutParams.width = videoView.width
            height = layoutParams.width * videoHeight / videoWidth
            layoutParams.height = height
        } else {
            layoutParams.height = videoView.height
            width = layoutParams.height * videoWidth / videoHeight
            layoutParams.width = width
        }

        videoView.layoutParams = layoutParams
    }

    companion object {
        /**
         * extractPlayerErrorMessage picks one of these messages and appends EXTRA_CODE_STRING and
         * the extra code to it.
         */
        private const val CODING_STANDARD_ERROR_MESSAGE =
            "Bitstream is not conforming to the related coding standard or file spec."
        private const val EXTRA_CODE_STRING = "Extra code information is:"
        private const val FILE_OR_NETWORK_ERROR_MESSAGE =
            "File or network related operation errors."
        private const val MEDIA_FRAMEWORK_ERROR_MESSAGE =
            "Bitstream is conforming to the related coding standard or file spec, but" +
                " the media framework does not support the feature."
        private const val NO_PROGRESSIVE_PLAYBACK_ERROR_MESSAGE =
            "Not valid for progressive playback"
        private const val SERVER_DIED_ERROR_MESSAGE = "Server died"
        private const val TIMEOUT_ERROR_MESSAGE =
            "Some operation takes too long to complete, usually more than 3-5 seconds."
        private const val UNKNOWN_ERROR_MESSAGE = "Unknown error"
    }
}
