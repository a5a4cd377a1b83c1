/*
 * Keeps track of players made through the DI scope, which content is current, whether it is
 * playing, and the last known position for each content so it can be restored. Video players are
 * pooled by content id as weak references, and this object is registered on them as progress,
 * state and event listener. Livestream players come from the factory and report here through
 * livestream state callbacks. A Playing or Streaming callback makes that content current and moves
 * the general observer off the previous player. Calling reSyncRequiresOnClose or
 * syncPlayerPosition arms a one-shot seek on the next Prepared or Playing event, and player events
 * are mapped and reported to host app analytics.
 */
package com.zendevia.player.common

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.feed.Livestream
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.BasicPlayer
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.FwPlayerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.lang.ref.WeakReference
import java.util.HashMap

class PlayerOrchestrator(
    parentScopeId: String,
    private val livestreamPlayerFactory: LivestreamPlayerFactory,
    private val generalPlaybackEventObserver: PlaybackEventObserver? = null,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
    private val analyticsEventsMapper: AnalyticsEventsMapper
) : StateListener, LivestreamStateListener, PlaybackEventObserver, ScopeComponent,
    ProgressListener {

    override val scope: DiScope = EmptyScope()

    // Decides whether the stored position has to be restored on the next prepare/play
    private var playerPositionSyncType: PlayerPositionSyncType = PlayerPositionSyncType.Regular

    /**
     * Weak references let a player be collected while it is still pooled, so lookups can yield
     * null. A new player created for an existing content id replaces the earlier entry.
     */
    private val videoPlayerPool: HashMap<String, WeakReference<BasicPlayer>> = HashMap()
    private val livestreamPlayerPool: HashMap<String, WeakReference<LivestreamPlayer>> =
        HashMap()

    private var _currentPlayerContentId: String = ""
    val currentPlayerContentId: String get() = _currentPlayerContentId


    private val _isCurrentPlayerPlayingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isCurrentPlayerPlayingFlow: StateFlow<Boolean> get() = _isCurrentPlayerPlayingFlow

    /**
     * Last known position per content id, in the units of Progress.current and the state
     * positions. Progress ticks, pauses, endings and resync snapshots write it, and the Playing
     * restore removes it.
     */
    private val latestPlayerPositions: HashMap<String, Long> = HashMap()

    init {
        bindDi(parentScopeId)
    }

    /**
     * Only Success results are pooled, by elementId, and get this object as a state listener.
     * Other results are returned unchanged.
     */
    suspend fun getLivestreamPlayer(livestream: Livestream): LivestreamPlayerFactoryResult {
        val livestreamPlayerFactoryResult =
            livestreamPlayerFactory.getLivestreamPlayer(livestream = livestream)

        if (livestreamPlayerFactoryResult is LivestreamPlayerFactoryResult.Success) {
            livestreamPlayerPool[livestream.elementId] =
                WeakReference(livestreamPlayerFactoryResult.livestreamPlayer)
            livestreamPlayerFactoryResult.livestreamPlayer.addLivestreamStateListener(this)
        }

        return livestreamPlayerFactoryResult
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // The general observer is registered only when the current id actually changes, so
        // repeated Playing events for the same content do not register it again.
        if (updateCurrentPlayerId(state, playable, player))
            setGeneralObserver()

        // The flow follows only the current content. If A is current, a Paused event from A sets
        // it false. A Playing event from B first makes B current and then sets it true.
        if (_currentPlayerContentId == playable.id) {
            _isCurrentPlayerPlayingFlow.value = state is PlayerState.Playing
        }

        if (state is PlayerState.Paused) {
            latestPlayerPositions[playable.id] = state.currentPosition
        } else if (state == PlayerState.Prepared) {
            // Prepared seeks but keeps the stored position, while Playing also removes it. Both
            // switch to NoNeedImmediateSync, so one arming causes at most one seek. With no stored
            // position for this id, the sync stays armed for a later event.
            if (playerPositionSyncType != PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync) return
            if (latestPlayerPositions.containsKey(playable.id)) {
                val lastSeekPos = latestPlayerPositions[playable.id] ?: 0L
                player.seekTo(lastSeekPos)
                playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NoNeedImmediateSync
            }

        } else if (state is PlayerState.Playing) {
            if (playerPositionSyncType != PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync) return
            if (latestPlayerPositions.containsKey(playable.id)) {
                val lastSeekPos = latestPlayerPositions[playable.id] ?: 0L
                player.seekTo(lastSeekPos)
                playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NoNeedImmediateSync
                latestPlayerPositions.remove(playable.id)
            }

        } else if (state is PlayerState.Ended) {
            // Resetting to 0 means a later restore starts the content from the beginning.
            latestPlayerPositions[playable.id] = 0L
        }
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        val hostAppAnalyticsEvent = analyticsEventsMapper.map(playerEvent)
        hostAppAnalyticsReporter.report(hostAppAnalyticsEvent)
    }

    private fun reSyncPlayerPosition() {
        val player = getCurrentPlayer()
        // Snapshots the current player's position under the current id, or 0 if the pooled
        // reference is gone.
        latestPlayerPositions[_currentPlayerContentId] = player?.currentPosition ?: 0L
    }

    private fun setGeneralObserver() {
        if (generalPlaybackEventObserver != null)
            getCurrentPlayer()?.registerObserver(generalPlaybackEventObserver)
    }

    /**
     * Runs once for each newly created player, so each one gets this object as listener once.
     */
    private fun setupPlayer(player: BasicPlayer, contentId: String) {
        videoPlayerPool[contentId] = WeakReference(player)

        player.addProgressListener(this)
        player.addPlayerStateListener(this)
        player.registerObserver(this)
    }

    /**
     * Returns true only for a Playing event from a content id other than the current one. It also
     * re-points the pool entry to whichever player reported the event.
     */
    private fun updateCurrentPlayerId(state: PlayerState, playable: Playable, player: Player): Boolean {
        if (state !is PlayerState.Playing)
            return false

        if (_currentPlayerContentId == playable.id) {
            videoPlayerPool[_currentPlayerContentId] = WeakReference(player)
            return false
        }

        // Detaches the observer from the outgoing player before switching. This is skipped while
        // no content has become current yet.
        if (_currentPlayerContentId.isNotEmpty() && generalPlaybackEventObserver != null)
            getCurrentPlayer()?.deregisterObserver(generalPlaybackEventObserver)
        _currentPlayerContentId = playable.id

        videoPlayerPool[_currentPlayerContentId] = WeakReference(player)

        return true
    }

    override fun bindDi(scopeId: String) {
        super.bindDi(scopeId)
    }

    fun getCurrentPlayer(): Player? {
        // Null when there is no entry, the reference was cleared, or the pooled object is not a
        // Player.
        return videoPlayerPool[_currentPlayerContentId]?.get() as? Player
    }

    fun getNewAdsSupportedPlayer(
        contentId: String,
        imaAdListener: ImaAdListener,
        playerView: FwPlayerView
    ): Player {
        val params = parametersOf(DiParameter(playerView), DiParameter(imaAdListener))
        // provideOrNull followed by error() throws IllegalStateException if the scope cannot
        // supply a player for this key and these parameters.
        val newAdsSupportedPlayer: Player = scope.provideOrNull(
            createKey("ADS_SUPPORTED_EXO_PLAYER_QUALIFIER", Player::class.java),
            params
        ) as Player? ?: error("No value found for type ${Player::class.java}")
        setupPlayer(newAdsSupportedPlayer, contentId)
        return newAdsSupportedPlayer
    }

    fun getNewAutoPlayPlayer(contentId: String): LightPlayer {
        val newAutoPlayPlayer: LightPlayer = scope.provideOrNull(
            createKey("", LightPlayer::class.java),
            ParametersHolder()
        ) as LightPlayer? ?: error("No value found for type ${LightPlayer::class.java}")
        setupPlayer(newAutoPlayPlayer, contentId)
        return newAutoPlayPlayer
    }

    fun getNewRegularPlayer(contentId: String, playerView: FwPlayerView): Player {
        val parameters = parametersOf(DiParameter(playerView))
        val newRegularPlayer: Player = scope.provideOrNull(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java),
            parameters
        ) as Player? ?: error("No value found for type ${Player::class.java}")
        setupPlayer(newRegularPlayer, contentId)
        return newRegularPlayer
    }

    /**
     * A Streaming event makes this livestream current and detaches the general observer from the
     * previous video player, without attaching it anywhere. Other states only clear the flag if
     * this livestream is already current.
     */
    override fun onLivestreamEvent(state: LivestreamState, livestreamId: String) {
        val isCurrentLivestreamPlayingNow = state is LivestreamState.Streaming

        if (isCurrentLivestreamPlayingNow) {
            if (generalPlaybackEventObserver != null)
                getCurrentPlayer()?.deregisterObserver(generalPlaybackEventObserver)
            this._currentPlayerContentId = livestreamId
        }

        if (_currentPlayerContentId == livestreamId)
            _isCurrentPlayerPlayingFlow.value = isCurrentLivestreamPlayingNow
    }

    override fun onProgressChanged(progress: Progress) {
        // Ticks are stored under the current content id.
        latestPlayerPositions[_currentPlayerContentId] = progress.current
    }

    fun reSyncRequiresOnClose() {
        playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync
    }

    fun syncPlayerPosition() {
        // This only acts when a ReSyncRequireOnClose variant is already set, so it is a no-op
        // while the type is Regular. It re-arms the seek and snapshots the current position.
        if (playerPositionSyncType !is PlayerPositionSyncType.ReSyncRequireOnClose) return
        playerPositionSyncType = PlayerPositionSyncType.ReSyncRequireOnClose.NeedsImmediateSync
        reSyncPlayerPosition()
    }

    override fun unbindDi() {
        super.unbindDi()
    }

}
