/*
 * Hosts an inflated player layout and acts as a thin front for an attached Player: playback, seek
 * and subtitle commands are forwarded to it and do nothing until setPlayerInstance, usually
 * through init, assigns one. The view registers itself with that player as state listener,
 * progress listener and observer, so the player calls back into it. Progress updates drive the
 * progress bar and may send one engaged event per playable. Player events are mapped to tracking
 * events, and each start of playback reapplies the subtitle choice held by the injected helper.
 * Both helpers are injected lazily, so init binds the scope before attaching the player, and
 * release unbinds it.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.zendevia.android.exoplayer2.ui.AspectRatioFrameLayout
import com.zendevia.android.exoplayer2.ui.PlayerView
import com.zendevia.common.ResizeMode
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonVideoPlayerViewBinding
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.commander.PlayerSeekCommander
import com.zendevia.player.player.commander.PlayerSubtitleCommander
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.layout.VideoPlayerLayoutState
import com.zendevia.player.player.observable.PlayerErrorObservable
import com.zendevia.player.player.observable.PlayerSubtitleObservable

class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) :
    FwPlayerView(context, attributeSet),
    PlayerSubtitleCommander,
    PlayerSubtitleObservable,
    PlayerPlaybackCommander,
    PlayerSeekCommander,
    StateListener,
    ProgressListener,
    PlayerErrorObservable,
    ScopeComponent {
    companion object {
        /**
         * Engaged tracking starts only once current progress is strictly above this many
         * milliseconds.
         */
        private const val ENGAGED_EVENT_THRESHOLD_IN_MILLIS = 3000L
        private const val ONE_SECOND_IN_MILLIS = 1000L
    }

    /**
     * Inflated with this view as parent, so the layout's children are attached here directly.
     */
    private val binding = FwPlayerCommonVideoPlayerViewBinding.inflate(LayoutInflater.from(context), this)

    override val scope: DiScope = EmptyScope()
    /**
     * Both callbacks default to no-ops, so they can be invoked before any listener is set.
     */
    private var onPlaybackEnded: (playable: Playable) -> Unit = {}

    private var onPlayerStatusChanges: (playable: Playable, isPlaying: Boolean) -> Unit =
        { _, _ -> Unit }
    /**
     * Kept locally as well as on the player, because onPlayerEvent checks it to decide whether an
     * ended state is reported.
     */
    private var repeatMode: RepeatMode = RepeatMode.NONE

    private val eventTracker: EventTracker by lazyInject()

    private val subtitleHelper: SubtitleHelper by lazyInject()

    /**
     * Holds playable ids that have already produced an engaged event, so each id is tracked at
     * most once for the life of this view.
     */
    private val alreadySentEngagedIds: HashSet<String> = HashSet()

    override val exoPlayerView: PlayerView
        get() = binding.videoPlayerView

    /**
     * Reports false when no player is attached to the inner view.
     */
    val isPlaying: Boolean
        get() = exoPlayerView.player?.isPlaying ?: false

    /*Listener*/
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // With any repeat mode other than NONE, the ended callback is skipped.
        if (state is PlayerState.Ended && repeatMode == RepeatMode.NONE) {
            // call on playback ended callback ( it is not called when its Repeat All)
            onPlaybackEnded(playable)
        }

        if (state is PlayerState.Playing) {
            // call on Playing callback when playing
            onPlayerStatusChanges(playable, true)
        }
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // Base handling runs first; events whose mapping yields null are not tracked.
        super.onPlayerEvent(playerEvent)
        val mappedEvent = playerEvent.toTrackingEvent()

        if (mappedEvent != null) {
            eventTracker.track(mappedEvent)
        }

        // Subtitles are reapplied only when playback switches to playing, not when it pauses.
        if (playerEvent is PlayerEvent.OnPlayingChanged && playerEvent.isPlaying) {
            updatePlayerSubtitle()
        }
    }

    override fun onProgressChanged(progress: Progress) {
        // Long values are narrowed to Int for the bar; the secondary bar shows the buffered
        // position.
        binding.progress.max = progress.max.toInt()
        binding.progress.progress = progress.current.toInt()
        binding.progress.secondaryProgress = progress.buffer.toInt()

        trackEngagedViewIfPossible(progress)
    }

    override fun onPlayerLayoutStateReevaluated(playerLayoutState: VideoPlayerLayoutState) {
        // Every reevaluation to full screen sends all three visitor events again, as long as a
        // current playable exists.
        if (playerLayoutState == VideoPlayerLayoutState.FULL_SCREEN) {
            player?.currentPlayable?.let {
                eventTracker.track(TrackingEvent.VisitorEvent.OnVideoGoneFullscreen(it))
                eventTracker.track(TrackingEvent.VisitorEvent.OnVideoImpression(it))
                eventTracker.track(TrackingEvent.VisitorEvent.OnVideoCreativeView(it))
            }
        }
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        // With no player attached, the listener is dropped and never registered later.
        player?.addErrorListener(errorListener)
    }

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) {
        player?.addOnSubtitleChangedListener(listener)
    }

    /*Common*/
    override fun bindDi(parentScopeId: String) {
        super<ScopeComponent>.bindDi(parentScopeId)
    }

    override fun unbindDi() {
        super<ScopeComponent>.unbindDi()
    }

    fun init(parentScopeId: String, player: Player, resizeMode: ResizeMode) {
        // The scope is bound before setPlayerInstance registers callbacks that use the lazily
        // injected helpers.
        bindDi(parentScopeId)
        setPlayerInstance(player)
        setResizeMode(resizeMode)
    }

    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        player?.prepare(playable, playWhenReady)
    }

    fun prepare(
        playable: Playable,
        playWhenReady: Boolean,
        startSecond: Int?
    ) {
        prepare(
            playable,
            playWhenReady
        )

        // The seek follows prepare; for example, startSecond 12 leads to seekTo(12000).
        startSecond?.let {
            seekToSecond(it)
        }
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun playPause() {
        player?.playPause()
    }

    override fun resume() {
        player?.resume()
    }

    override fun stop() {
        player?.stop()
    }

    override fun release() {
        // The player is released before the scope is unbound.
        player?.release()
        unbindDi()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    fun seekToSecond(second: Int) {
        // Int times Long gives a Long, so large second values do not overflow Int before
        // conversion.
        seekTo(second * ONE_SECOND_IN_MILLIS)
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // Any mode other than FIT falls back to zoom.
        if (resizeMode == ResizeMode.FIT) {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    fun setPlayerInstance(player: Player) {
        // The listeners are registered before the player is stored, so no earlier registration is
        // undone here.
        player.addPlayerStateListener(this)
        player.addProgressListener(this)
        player.registerObserver(this)
        this.player = player
    }

    fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode
        // A missing player still updates the local mode used by the ended check.
        player?.setRepeatMode(repeatMode)
    }

    fun setOnPlaybackEndedListener(listener: (playable: Playable) -> Unit) {
        this.onPlaybackEnded = listener
    }

    /*create engaged view event*/
    private fun trackEngagedViewIfPossible(progress: Progress) {
        // Example: current 3000 returns here, while 3001 goes on to the checks below.
        if (progress.current <= ENGAGED_EVENT_THRESHOLD_IN_MILLIS) {
            return
        }

        // Only the default and full-screen layout states count toward engagement.
        if (videoPlayerLayoutState != VideoPlayerLayoutState.FULL_SCREEN &&
            videoPlayerLayoutState != VideoPlayerLayoutState.DEFAULT
        ) {
            return
        }

        val playable = player?.currentPlayable ?: return
        if (alreadySentEngagedIds.contains(playable.id)) {
            return
        }

        eventTracker.track(TrackingEvent.PlaybackEvent.OnUserEngagedWithIntractableVideo(playable))
        // The id is recorded after tracking, so later progress ticks for the same playable return
        // early.
        alreadySentEngagedIds.add(playable.id)
    }

    /*Progress bar*/
    fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.progress.visibility = View.GONE
    }

    /*Subtitle*/
    override fun changeSubtitleLanguage(language: String): Boolean {
        // Returns false when no player is attached.
        return player?.changeSubtitleLanguage(language) ?: false
    }

    override fun changeSubtitleVisibility(visible: Boolean) {
        player?.changeSubtitleVisibility(visible)
    }

    private fun updatePlayerSubtitle() {
        // Subtitles are hidden first, so they stay hidden when there is no playable, no subtitle
        // list or no matching language.
        changeSubtitleVisibility(visible = false)
        val playable = player?.currentPlayable ?: return
        val subtitles = playable.subtitles
        if (subtitles.isNullOrEmpty()) return
        val subtitleState = subtitleHelper.subtitleStateFlow.value

        val isDefaultEnabled = subtitleState.isDefaultEnabled
        // In the default branch, subtitles are made visible even if no default locale is found.
        if (isDefaultEnabled) {
            subtitleHelper.getSubtitleDefaultLocale()?.let { changeSubtitleLanguage(it) }
        } else {
            // A blank or missing chosen language is treated as none, and subtitles stay hidden.
            val language = subtitleHelper.getCurrentSubtitleLanguage()?.ifBlank { null } ?: return
            // only switch when one of the available subtitles matches the chosen language
            if (subtitles.map { subtitle -> subtitle.locale }.none { it.startsWith(language) }) return
            changeSubtitleLanguage(language)
        }

        changeSubtitleVisibility(visible = true)
    }
}
