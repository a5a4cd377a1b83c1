// Stand-in for the host-supplied livestream player of the video SDK (com.zendevia). The SDK holds no
// player for live video: a host app adds one with FireworkSdkConfig.Builder.addLivestreamPlayerInitializer,
// and LivestreamPlayerFactory takes it from the SDK's DI scope. This one decodes nothing: its stream is a
// plain black view; it keeps its initialised, joined and muted state and tells its listeners that the
// stream plays once the channel is joined and pauses when it is left.
package videosdk

import android.content.Context
import android.graphics.Color
import android.view.View
import com.zendevia.common.PlayerMode
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerInitializer
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.player.listeners.MuteListener

class LivestreamPlayerStandin(private val context: Context, private val livestreamId: String) : LivestreamPlayer {

    private val stateListeners = mutableListOf<LivestreamStateListener>()
    private val muteListeners = mutableListOf<MuteListener>()
    private var view: View? = null
    private var joined = false
    private var muted = false

    // a multi-host stream comes with its channel token, not a playback URL
    override val isPlaybackUrlValidationRequired = false
    override val isStreaming get() = joined
    override val isInitialized get() = view != null
    override val isInitializing = false

    override fun setPlayerMode(playbackMode: PlayerMode) = Unit

    override fun initialize(playbackMode: PlayerMode): LivestreamInitializationResult {
        if (view != null) return LivestreamInitializationResult.Error.WrongState
        val stream = View(context).apply { setBackgroundColor(Color.BLACK) }
        view = stream
        return LivestreamInitializationResult.Success(stream)
    }

    override fun joinChannel(): LivestreamJoinChannelResult = when {
        view == null -> LivestreamJoinChannelResult.Error.WrongState
        joined -> LivestreamJoinChannelResult.Error.AlreadyJoined
        else -> {
            joined = true
            stateListeners.forEach { it.onLivestreamEvent(LivestreamState.Streaming, livestreamId) }
            LivestreamJoinChannelResult.Success
        }
    }

    override fun leaveChannel(): LivestreamLeaveChannelResult = when {
        view == null -> LivestreamLeaveChannelResult.Error.WrongState
        !joined -> LivestreamLeaveChannelResult.Error.NotJoined
        else -> {
            joined = false
            stateListeners.forEach { it.onLivestreamEvent(LivestreamState.Paused, livestreamId) }
            LivestreamLeaveChannelResult.Success
        }
    }

    override fun destroy() {
        joined = false
        view = null
    }

    override fun isMuted() = muted

    override fun mute() = setMuted(true)

    override fun unmute() = setMuted(false)

    private fun setMuted(muted: Boolean) {
        this.muted = muted
        muteListeners.forEach { it.onMuteChanged(muted, null) }
    }

    override fun addOnMuteListener(listener: MuteListener) {
        muteListeners += listener
    }

    override fun addLivestreamStateListener(listener: LivestreamStateListener) {
        stateListeners += listener
    }

    /** What a host app adds to the SDK's configuration: the player, for the live page of a multi-host stream. */
    class Initializer : LivestreamPlayerInitializer {
        override fun getLivestreamPlayerModule(): DiModule = module {
            factoryProvide<LivestreamPlayer>(LivestreamPlayerFactory.MULTI_HOST_LIVESTREAM_PLAYER_QUALIFIER) {
                LivestreamPlayerStandin(provide(), it.get("feedElementId"))
            }
        }
    }
}
