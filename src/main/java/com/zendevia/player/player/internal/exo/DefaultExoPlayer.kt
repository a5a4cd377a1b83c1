/*
 * Wraps an ExoPlayer behind the library's Player interface and turns its callbacks into listener
 * calls and lifecycle events. Callbacks for playback state, is-playing, errors, position jumps,
 * item transitions, video size and cues go first to the per-type listener lists, which hold
 * listeners weakly. They then reach the registered PlaybackEventObserver list through
 * notifyObservers. A ProgressUpdateLooper calls updateProgress periodically; each call computes a
 * percentage, may emit a quartile event, and pushes progress to observers and progress listeners.
 * prepare builds a MediaItem tagged with its Playable so currentPlayable can read it back, and
 * most callbacks return early while no such tag is present.
 */
package com.zendevia.player.player.internal.exo

import android.net.Uri
import android.view.View
import com.zendevia.android.exoplayer2.C
import com.zendevia.android.exoplayer2.ExoPlayer
import com.zendevia.android.exoplayer2.MediaItem
import com.zendevia.android.exoplayer2.PlaybackException
import com.zendevia.android.exoplayer2.analytics.AnalyticsListener
import com.zendevia.android.exoplayer2.text.Cue
import com.zendevia.android.exoplayer2.util.EventLogger
import com.zendevia.android.exoplayer2.util.MimeTypes
import com.zendevia.android.exoplayer2.video.VideoSize
import com.zendevia.player.common.AspectRatio
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.Transition
import com.zendevia.player.errors.PlayerError
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlaybackLifecycleOwner
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.SeekListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.listeners.TransitionListener
import com.zendevia.player.listeners.VideoSizeChangedListener
import com.zendevia.player.listeners.VolumeListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.internal.ima.ImaAdsLoaderWrapper
import com.zendevia.player.player.ProgressUpdateLooper.ProgressUpdater
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.layout.VideoPlayerLayoutState
import com.zendevia.player.player.state.StartEventStateContainer
import com.zendevia.player.player.util.PercentCalculator
import java.lang.ref.WeakReference
import com.zendevia.android.exoplayer2.Player as BasePlayer

/**
 * Plays several roles at once: the public Player API, ExoPlayer's Player.Listener and
 * AnalyticsListener for callbacks, PlaybackLifecycleOwner for observer registration, and
 * ProgressUpdater for the looper's periodic ticks.
 */
internal class DefaultExoPlayer(
    internal val exoPlayer: ExoPlayer,
    logger: EventLogger?,
    private val imaAdsLoaderWrapper: ImaAdsLoaderWrapper,
    private val startEventStateContainer: StartEventStateContainer,
    progressUpdateLooper: ProgressUpdateLooper,
) : Player, BasePlayer.Listener,
    AnalyticsListener,
    PlaybackLifecycleOwner, ProgressUpdater {
    /**
     * Last percentage seen by updateProgress. A quartile event is considered only when a newly
     * calculated percentage differs from this value, so a percentage that stays the same across
     * several ticks produces at most one event.
     */
    private var currentProgressPercent: Int = 0
    /**
     * Set by setDisplay. The layout-state lambdas installed by currentPlayable read this field
     * when they are called, not when they are created, so they always see the latest view, or
     * DEFAULT when none is set.
     */
    private var playerView: FwPlayerView? = null
    /**
     * Observers are held strongly, unlike the listener lists below. They stay registered until
     * deregisterObserver removes them, and clearAllListeners leaves this list untouched.
     */
    private var lifecycleObservers: MutableList<PlaybackEventObserver> = mutableListOf()
    /**
     * Each listener list holds WeakReference entries, so the caller must keep a listener reachable
     * itself. Every dispatch calls get() and skips entries that have been collected.
     */
    private val subtitleListeners: MutableList<WeakReference<SubtitleListener>> = mutableListOf()

    private val stateListeners: MutableList<WeakReference<StateListener>> = mutableListOf()
    private val errorListeners: MutableList<WeakReference<ErrorListener>> = mutableListOf()
    private val seekListeners: MutableList<WeakReference<SeekListener>> = mutableListOf()
    private val progressListeners: MutableList<WeakReference<ProgressListener>> = mutableListOf()
    private val transitionListeners: MutableList<WeakReference<TransitionListener>> = mutableListOf()
    private val videoSizeChangedListeners: MutableList<WeakReference<VideoSizeChangedListener>> = mutableListOf()
    private val muteListeners: MutableList<WeakReference<MuteListener>> = mutableListOf()
    private val volumeListeners: MutableList<WeakReference<VolumeListener>> = mutableListOf()


    /**
     * Recovers the Playable stored as the MediaItem tag in appendPlayable. It is null when no item
     * is loaded or when the tag is not a Playable. Every read also reinstalls the two layout-state
     * lambdas on that Playable instance.
     */
    override val currentPlayable: Playable?
        get() = exoPlayer.currentMediaItem?.localConfiguration?.tag?.let {
            val playable = it as? Playable
            playable?.apply {
                this.currentVideoPlayerLayoutState =
                    { playerView?.videoPlayerLayoutState ?: VideoPlayerLayoutState.DEFAULT }
                this.initialVideoPlayerLayoutState = {
                    playerView?.initialVideoPlayerLayoutState
                        ?: VideoPlayerLayoutState.DEFAULT
                }
            }
        }


    // Iterates over a snapshot so the block may change the original list.
    private fun <T> List<T>.iterateSafely(block: (T) -> Unit) {
        this.toList().forEach {
            block(it)
        }
    }

    /**
     * Runs at construction, so this instance receives looper ticks and player callbacks even
     * before prepare. Callbacks that arrive before then mostly return early, because
     * currentPlayable is still null.
     */
    init {
        progressUpdateLooper.addPlayer(this)
        exoPlayer.addListener(this)
        exoPlayer.addAnalyticsListener(this)
        if (logger != null) {
            exoPlayer.addAnalyticsListener(logger)
        }
        // When an ad is skipped or ends, the start check runs again for the current playable with
        // the present isPlaying value. This lets a content start be reported without waiting for
        // an isPlaying change callback.
        imaAdsLoaderWrapper.onAdSkippedOrEnded = {
            currentPlayable?.let { playable ->
                this@DefaultExoPlayer.reportStartedState(playable, exoPlayer.isPlaying)
            }
        }
    }

    /**
     * The transition reason selects the Transition subtype sent to transition listeners. Only the
     * repeat case also sends a lifecycle event (OnRepeat). Nothing is sent at all when the new
     * item carries no Playable tag.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val currentPlayable = currentPlayable ?: return
        if (reason == BasePlayer.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
            transitionListeners.iterateSafely {
                it.get()?.onTransition(Transition.Repeat(currentPlayable))
            }
            notifyObservers(PlayerEvent.OnRepeat(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd))

        }
        // Reasons 1 and 2 are compared as raw numbers; the code maps them to Auto and Seek
        // transitions respectively.
        if (reason == 1) {
            transitionListeners.iterateSafely {
                it.get()?.onTransition(Transition.Auto(currentPlayable))
            }
        }
        if (reason == 2) {
            transitionListeners.iterateSafely {
                it.get()?.onTransition(Transition.Seek(currentPlayable))
            }
        }
        if (reason == BasePlayer.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
            transitionListeners.iterateSafely {
                it.get()?.onTransition(Transition.PlaylistChanged(currentPlayable))
            }

        }
    }

    /**
     * Order of steps: playWhenReady is set, then the item is loaded and observers receive
     * OnPrepared inside appendPlayable, then exoPlayer.prepare() runs. State listeners receive
     * Prepared last, and only if currentPlayable resolves to a Playable.
     */
    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        exoPlayer.playWhenReady = playWhenReady
        appendPlayable(playable)
        prepare(playWhenReady)
        stateListeners.iterateSafely {
            currentPlayable?.let { playable ->
                it.get()?.onPlayerEvent(
                    PlayerState.Prepared,
                    playable,
                    this@DefaultExoPlayer
                )
            }
        }
    }

    /**
     * initPlayer receives this wrapper, while the inner ExoPlayer view receives the raw ExoPlayer.
     * The built-in subtitle view is hidden, and cue text reaches SubtitleListener through onCues
     * instead. onDisplaySet runs synchronously after these steps.
     */
    override fun setDisplay(display: FwPlayerView?, onDisplaySet: (() -> Unit)?) {
        this.playerView = display
        this.playerView?.initPlayer(this)
        this.playerView?.exoPlayerView?.setPlayer(exoPlayer)
        this.playerView?.exoPlayerView?.subtitleView?.visibility = View.GONE
        onDisplaySet?.invoke()
    }

    /**
     * updateProgress is called right after prepare, but it returns early while the position is
     * still 0.
     */
    private fun prepare(playWhenReady: Boolean = false) {
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
        updateProgress()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val currentPlayable = currentPlayable ?: return
        // Lifecycle observers are notified once, after the per-listener loop. Ready has no
        // lifecycle event.
        stateListeners.iterateSafely {
            // Each ExoPlayer state maps to one PlayerState. Ended carries the repeat mode that is
            // read when this callback runs.
            when (playbackState) {
                ExoPlayer.STATE_IDLE -> {
                    it.get()
                        ?.onPlayerEvent(PlayerState.Idle, currentPlayable, this@DefaultExoPlayer)
                }

                ExoPlayer.STATE_BUFFERING -> {
                    it.get()
                        ?.onPlayerEvent(
                            PlayerState.Buffering,
                            currentPlayable,
                            this@DefaultExoPlayer
                        )
                }

                ExoPlayer.STATE_READY -> it.get()
                    ?.onPlayerEvent(PlayerState.Ready, currentPlayable, this@DefaultExoPlayer)

                ExoPlayer.STATE_ENDED -> {
                    it.get()?.onPlayerEvent(
                        PlayerState.Ended(getRepeatModeState(exoPlayer)),
                        currentPlayable,
                        this@DefaultExoPlayer
                    )

                }
            }
        }
        when (playbackState) {
            ExoPlayer.STATE_IDLE -> notifyObservers(PlayerEvent.OnIdle(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd))
            ExoPlayer.STATE_BUFFERING -> notifyObservers(PlayerEvent.OnBuffering(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd))
            ExoPlayer.STATE_ENDED -> notifyObservers(PlayerEvent.OnEnded(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd))
        }

    }

    /**
     * The message falls back from the exception's own message to its cause's message, then to an
     * empty string. Error listeners are told even when no playable is loaded, in which case they
     * receive null. The lifecycle OnError event is sent only when a playable is present.
     */
    override fun onPlayerError(error: PlaybackException) {
        val throwable = error.cause
        val errorCode = error.errorCode
        val errorMessage = error.message ?: throwable?.message ?: ""
        val playerError = PlayerError(errorCode, errorMessage, throwable)
        errorListeners.iterateSafely {
            it.get()?.onError(playerError, this.currentPlayable)
        }
        this.currentPlayable?.let { playable ->
            notifyObservers(
                PlayerEvent.OnError(
                    playable,
                    progress = makeCurrentProgress(),
                    isAd = exoPlayer.isPlayingAd,
                    playerError = playerError
                )
            )
        }
    }

    /**
     * The start check runs before state listeners hear Playing or Paused. If playback stops while
     * the state is not READY (idle, buffering or ended), state listeners get nothing. Observers
     * still receive OnPlayingChanged with isPlaying false.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val currentPlayable = currentPlayable ?: return
        this.reportStartedState(currentPlayable, isPlaying)
        stateListeners.iterateSafely {
            when {
                isPlaying -> it.get()?.onPlayerEvent(
                    PlayerState.Playing(exoPlayer.currentPosition),
                    currentPlayable, this@DefaultExoPlayer
                )

                exoPlayer.playbackState == ExoPlayer.STATE_READY -> it.get()?.onPlayerEvent(
                    PlayerState.Paused(exoPlayer.currentPosition),
                    currentPlayable, this@DefaultExoPlayer
                )
            }
        }
        notifyObservers(PlayerEvent.OnPlayingChanged(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd, isPlaying = isPlaying))
    }

    /**
     * Seek listeners and OnSeek fire for every discontinuity reason, not only for seeks. The
     * OnSeek progress uses newPosition.positionMs as the current position.
     */
    override fun onPositionDiscontinuity(
        oldPosition: BasePlayer.PositionInfo,
        newPosition: BasePlayer.PositionInfo,
        reason: Int
    ) {
        val currentPlayable = currentPlayable ?: return
        seekListeners.iterateSafely {
            it.get()?.onPositionDiscontinuity(newPosition.positionMs)
        }
        notifyObservers(
            PlayerEvent.OnSeek(
                currentPlayable,
                makeCurrentProgress().copy(
                    currentPosition = newPosition.positionMs
                ),
                exoPlayer.isPlayingAd)
        )
        // An automatic transition also reports Ended to both state listeners and observers,
        // treating the move to the next item as the end of the previous one.
        if (reason == BasePlayer.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            stateListeners.iterateSafely {
                it.get()?.onPlayerEvent(
                    PlayerState.Ended(getRepeatModeState(exoPlayer)),
                    currentPlayable,
                    this@DefaultExoPlayer
                )
            }
            notifyObservers(PlayerEvent.OnEnded(currentPlayable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd))

        }
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        val w = videoSize.width
        val h = videoSize.height
        // Example: 1920x1080 gives gcd 120, so the simplified ratio is "16:9". When both sides are
        // 0, gcd is taken as 1, so the ratio is "0:0".
        val gcd = gcd(w, h).coerceAtLeast(1)
        val simplifiedW = w / gcd
        val simplifiedH = h / gcd
        // Keeps the raw pixel width and height alongside the reduced ratio parts.
        val ratio = AspectRatio(
            width = videoSize.width,
            height = videoSize.height,
            aspectRatioStr = "$simplifiedW:$simplifiedH",
            widthAspect = simplifiedW,
            heightAspect = simplifiedH
        )
        videoSizeChangedListeners.iterateSafely {
            it.get()?.onVideoSizeChanged(ratio)
        }
        this.currentPlayable?.let { playable ->
            notifyObservers(PlayerEvent.OnVideoSizeChanged(playable, makeCurrentProgress(), isAd = exoPlayer.isPlayingAd, videoSize = ratio))
        }
    }

    /**
     * The Playable itself becomes the MediaItem tag, which is how currentPlayable finds it later.
     * setMediaItem replaces whatever items the ExoPlayer held before. Observers receive OnPrepared
     * from here, before exoPlayer.prepare() has run.
     */
    private fun appendPlayable(
        playable: Playable
    ) {
        val item = MediaItem.Builder()
            .setUri(Uri.parse(playable.uri))
            .setTag(playable)
            .setSubtitleConfigurations(createSubtitles(playable))
            .apply {
                // Clipping is applied only when neither bound is -1; for example, a start of 5000
                // with an end of -1 plays the whole item.
                if (playable.clip.startPositionInMillis != -1L && playable.clip.endPositionInMillis != -1L) {
                    // The built ClippingConfiguration is passed to setClippingConfiguration.
                    setClippingConfiguration(createClipConfig(playable))
                }
                // The ads configuration needs both the isAd flag and a non-blank ad tag URI.
                if (!playable.adTagUri.isBlank() && playable.isAd) {
                    setAdsConfiguration(createAdsTagConfig(playable))
                }
                if (playable.isHls) {
                    setMimeType(MimeTypes.APPLICATION_M3U8)
                }
            }
            .build()
        exoPlayer.setMediaItem(item)
        initMessages(playable)
        notifyObservers(
            PlayerEvent.OnPrepared(
                playable,
                progress = makeCurrentProgress(),
                isAd = exoPlayer.isPlayingAd
            )
        )
    }

    /**
     * Empties the weak listener lists named here; lifecycle observers stay registered.
     */
    private fun clearAllListeners() {
        stateListeners.clear()
        errorListeners.clear()
        seekListeners.clear()
        progressListeners.clear()
        transitionListeners.clear()
        muteListeners.clear()
        volumeListeners.clear()
        subtitleListeners.clear()
    }

    private fun createAdsTagConfig(playable: Playable): MediaItem.AdsConfiguration {
        return MediaItem.AdsConfiguration.Builder(Uri.parse(playable.adTagUri)).build()
    }

    private fun createClipConfig(playable: Playable): MediaItem.ClippingConfiguration {
        return MediaItem.ClippingConfiguration.Builder()
            .setStartPositionMs(playable.clip.startPositionInMillis)
            .setEndPositionMs(playable.clip.endPositionInMillis)
            .build()
    }

    /**
     * Each subtitle entry is declared as WebVTT with the default selection flag, and its locale
     * becomes the track language.
     */
    private fun createSubtitles(playable: Playable): List<MediaItem.SubtitleConfiguration> {
        return playable.subtitles.map {
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(it.url))
                .setLanguage(it.locale)
                .setMimeType(MimeTypes.TEXT_VTT)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
        }
    }

    /**
     * Recursive Euclid algorithm. Example: gcd(1280, 720) goes to gcd(720, 560), gcd(560, 160),
     * gcd(160, 80), then gcd(80, 0), giving 80 and a ratio of 16:9. With a width of 0, gcd(0, 720)
     * gives 720, so the ratio becomes 0:1.
     */
    private fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)

    /**
     * Any repeat mode outside the three known ones falls back to NONE.
     */
    internal fun getRepeatModeState(player: ExoPlayer): RepeatMode {
        return when (player.repeatMode) {
            BasePlayer.REPEAT_MODE_OFF -> RepeatMode.NONE
            BasePlayer.REPEAT_MODE_ONE -> RepeatMode.ONE
            BasePlayer.REPEAT_MODE_ALL -> RepeatMode.ALL
            else -> RepeatMode.NONE
        }
    }

    /**
     * Creates one PlayerMessage per trigger, delivered on the trigger's looper when playback
     * reaches its position. Only String payloads are passed to triggerJob. When oneTimeTrigger is
     * false, the message is kept after delivery and can fire again when that position is reached
     * again.
     */
    private fun initMessages(playable: Playable) {
        playable.triggers.iterateSafely { trigger ->
            exoPlayer.createMessage { messageType, payload ->
                if (payload is String) {
                    trigger.triggerJob.invoke(payload)
                }
            }.apply {
                setPayload(trigger.payload)
                setLooper(trigger.looper)
                setPosition(trigger.triggerPositionInMillis)
                setDeleteAfterDelivery(trigger.oneTimeTrigger)
                send()
            }
        }
    }

    /**
     * A snapshot in milliseconds of the ExoPlayer's duration, current position and buffered
     * position. The duration may be C.TIME_UNSET before it is known.
     */
    internal fun makeCurrentProgress(): Progress {
        return Progress(
            duration = exoPlayer.duration,
            currentPosition = exoPlayer.currentPosition,
            bufferedPosition = exoPlayer.bufferedPosition
        )
    }

    /**
     * Sends OnPlaybackProgressChanged with the current mute flag, and skips it while no playable
     * is loaded.
     */
    private fun notifyLifecycleObservers(progress: Progress) {
        if (currentPlayable == null) {
            return
        }
        notifyObservers(PlayerEvent.OnPlaybackProgressChanged(
            currentPlayable!!,
            progress,
            isAd = exoPlayer.isPlayingAd,
            isMuted = isMuted()
        ))
    }

    /**
     * Observers are called in registration order, on a snapshot of the list.
     */
    internal fun notifyObservers(event: PlayerEvent) {
        lifecycleObservers.iterateSafely {
            it.onPlayerEvent(event)
        }
    }

    /**
     * Only exact percentages of 25, 50, 75 and 90 emit events. For example, if the percentage goes
     * from 24 to 26 between ticks, no first-quartile event fires. The expression evaluates to null
     * when no playable is loaded.
     */
    private fun notifyQuartileChange(progress: Progress) = currentPlayable?.let {
        val currentProgressPercent = this.currentProgressPercent
        var event: PlayerEvent? = null
        when (currentProgressPercent) {
            25 -> {
                event = PlayerEvent.OnProgress.OnFirstQuartile(
                    it, progress, exoPlayer.isPlayingAd
                )
            }

            50 -> {
                event = PlayerEvent.OnProgress.OnSecondQuartile(
                    it, progress, exoPlayer.isPlayingAd
                )
            }

            75 -> {
                event = PlayerEvent.OnProgress.OnThirdQuartile(
                    it, progress, exoPlayer.isPlayingAd
                )
            }

            90 -> {
                event = PlayerEvent.OnProgress.OnLast90PercentOfTheVideo(
                    it, progress, exoPlayer.isPlayingAd
                )
            }
        }
        if (event != null) {
            notifyObservers(event)
        }
    }

    private fun reportStartedState(playable: Playable, isPlaying: Boolean) {
        // A pause or stop never produces a start event.
        if (!isPlaying) {
            return
        }
        // The start event is gated per playable id through the container, so repeated play/pause
        // cycles do not report it again. Ad and content starts are gated apart.
        if (this.startEventStateContainer.canSendStartEvent(
                playableId = playable.id,
                isIma = exoPlayer.isPlayingAd
            )
        ) {
            // The event goes out before the container records it, so observers see OnStarted
            // before the gate closes.
            notifyObservers(PlayerEvent.OnStarted(playable, makeCurrentProgress(), exoPlayer.isPlayingAd))
            startEventStateContainer.onStartEventReported(
                playableId = playable.id,
                isIma = exoPlayer.isPlayingAd
            )
        }
    }

    private fun startPlaying() {
        exoPlayer.play()
        exoPlayer.playWhenReady = true
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        errorListeners.add(WeakReference(errorListener))
    }

    override fun addOnMuteListener(listener: MuteListener) {
        muteListeners.add(WeakReference(listener))
    }

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) {
        subtitleListeners.add(WeakReference(listener))
    }

    override fun addOnVolumeListener(listener: VolumeListener) {
        volumeListeners.add(WeakReference(listener))
    }

    override fun addPlayerStateListener(stateListener: StateListener) {
        stateListeners.add(WeakReference(stateListener))
    }

    override fun addProgressListener(progressListener: ProgressListener) {
        progressListeners.add(WeakReference(progressListener))
    }

    override fun removeProgressListener(progressListener: ProgressListener) {
        progressListeners.removeAll { it.get() === progressListener }
    }

    override fun addSeekListener(seekListener: SeekListener) {
        seekListeners.add(WeakReference(seekListener))
    }

    override fun addTransitionListener(listener: TransitionListener) {
        transitionListeners.add(WeakReference(listener))
    }

    override fun addVideoSizeChangedListener(listener: VideoSizeChangedListener) {
        videoSizeChangedListeners.add(WeakReference(listener))
    }

    /**
     * Sets the preferred text language, then returns whether the first selected text group's first
     * format has exactly that language string. It returns false when no selected text group
     * exists.
     */
    override fun changeSubtitleLanguage(language: String): Boolean {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setPreferredTextLanguage(language)
            .build()
        exoPlayer.currentTracksInfo.trackGroupInfos.forEach { trackGroup ->
            if (trackGroup.trackType == C.TRACK_TYPE_TEXT && trackGroup.isSelected) {
                return trackGroup.trackGroup.getFormat(0).language == language
            }
        }
        return false
    }

    /**
     * Hiding adds the text track type to the disabled set. Showing replaces the disabled set with
     * an empty one, so any other disabled track type is re-enabled as well.
     */
    override fun changeSubtitleVisibility(visible: Boolean) {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .setDisabledTrackTypes(if (visible) mutableSetOf() else setOf(C.TRACK_TYPE_TEXT))
            .build()
    }

    override fun deregisterObserver(playbackEventObserver: PlaybackEventObserver) {
        lifecycleObservers.remove(playbackEventObserver)
    }

    override val currentPosition: Long
        get() = exoPlayer.currentPosition

    override fun isAutoPlay(): Boolean {
        return this.currentPlayable?.autoplay ?: false
    }

    /**
     * Muted means a volume of exactly 0; any other volume, however small, counts as unmuted.
     */
    override fun isMuted(): Boolean {
        return exoPlayer.volume == 0F
    }

    override fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    /**
     * Mute listeners hear true, and volume listeners receive the new volume of 0.
     */
    override fun mute() {
        exoPlayer.volume = 0F
        muteListeners.iterateSafely {
            it.get()?.onMuteChanged(true, this)
        }
        volumeListeners.iterateSafely {
            it.get()?.onVolumeChanged(exoPlayer.volume)
        }
    }

    /**
     * Cues are joined one per line, and a cue without text adds an empty line. An empty cue list
     * produces an empty string, so listeners are also told when the text clears.
     */
    override fun onCues(cues: List<Cue>) {
        super.onCues(cues)
        subtitleListeners.iterateSafely {
            it.get()?.onSubtitleChanged(cues.joinToString (separator = "\n") { it.text ?: "" })
        }
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
        exoPlayer.pause()
    }

    override fun play() {
        startPlaying()
    }

    /**
     * Chooses by the actual isPlaying value. A player that wants to play but is still buffering
     * therefore gets play() again rather than pause().
     */
    override fun playPause() {
        if (exoPlayer.isPlaying) pause() else play()
    }

    override fun registerObserver(playbackEventObserver: PlaybackEventObserver) {
        lifecycleObservers.add(playbackEventObserver)
    }

    /**
     * Listener lists are emptied first, then the ExoPlayer is released and the view and ads loader
     * are detached from it. The ads loader itself is released last.
     */
    override fun release() {
        clearAllListeners()
        exoPlayer.release()
        this.playerView?.exoPlayerView?.setPlayer(null)
        this.imaAdsLoaderWrapper.adsLoader.setPlayer(null)
        this.imaAdsLoaderWrapper.adsLoader.release()
    }

    override fun resume() {
        exoPlayer.play()
    }

    /**
     * updateProgress runs right away, so listeners and quartile tracking see the seek target
     * without waiting for the next looper tick.
     */
    override fun seekTo(position: Long) {
        exoPlayer.seekTo(position)
        updateProgress()
    }

    override fun setRepeatMode(repeatMode: RepeatMode) {
        exoPlayer.repeatMode = when (repeatMode) {
            RepeatMode.ALL -> BasePlayer.REPEAT_MODE_ALL
            RepeatMode.ONE -> BasePlayer.REPEAT_MODE_ONE
            RepeatMode.NONE -> BasePlayer.REPEAT_MODE_OFF
        }
    }

    /**
     * Mute listeners hear true only when the volume becomes 0. A non-zero volume sends no mute
     * callback, while volume listeners are told in both cases.
     */
    override fun setVolume(volume: Float) {
        exoPlayer.volume = volume
        if (exoPlayer.volume == 0F) {
            muteListeners.iterateSafely {
                it.get()?.onMuteChanged(true, this)
            }
        }
        volumeListeners.iterateSafely {
            it.get()?.onVolumeChanged(exoPlayer.volume)
        }
    }

    override fun stop() {
        exoPlayer.stop()
    }

    /**
     * Unmuting always restores a volume of 1, not the level that was set before muting.
     */
    override fun unmute() {
        exoPlayer.volume = 1F
        muteListeners.iterateSafely {
            it.get()?.onMuteChanged(false, this)
        }
        volumeListeners.iterateSafely {
            it.get()?.onVolumeChanged(exoPlayer.volume)
        }
    }

    /**
     * Called by the looper and after prepare and seekTo. A position of 0 skips the whole update,
     * so nothing is reported at the very start or after seeking to 0. Otherwise observers and
     * progress listeners receive progress on every call, and the quartile check runs only when the
     * percentage has changed.
     */
    override fun updateProgress() {
        if (exoPlayer.currentPosition == 0L) {
            return
        }
        val currentProgress = makeCurrentProgress()
        val calculatePercentage = PercentCalculator.calculatePercentage(currentProgress)
        if (calculatePercentage != this.currentProgressPercent) {
            this.currentProgressPercent = calculatePercentage
            notifyQuartileChange(currentProgress)
        }
        notifyLifecycleObservers(currentProgress)
        progressListeners.iterateSafely {
            it.get()?.onProgressChanged(currentProgress)
        }
    }

}
