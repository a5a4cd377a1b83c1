/*
 * A FrameLayout that holds one play/pause image button, shows or hides itself from an injected
 * flag, and mirrors playback state in that button. Calling init is what wires it up: it binds the
 * DI scope to the view lifecycle, reads the flag, subscribes to player state and routes taps to
 * the controller. Before init, taps do nothing and the icon stays as inflated. Later player events
 * only swap the icon and its talkback text.
 */
package com.zendevia.player.common.widget.playpause

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayPauseBinding
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.controller.PlayerPlaybackController

internal class PlayPauseView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), StateListener, PlayPauseController, ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    /**
     * Passing true for attach makes the inflated button a child of this FrameLayout, so nothing
     * else needs to add it.
     */
    private val binding = FwPlayerCommonViewPlayPauseBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * Lazy, so the qualifier is resolved on first read, which happens in init.
     */
    private val isPlayPauseButtonVisible: Boolean by lazyInject<Boolean>(
        "PLAY_PAUSE_BUTTON_VISIBILITY_QUALIFIER"
    )

    override fun init(playbackController: PlayerPlaybackController) {
        // Runs before the lazy flag below is first read.
        bindDiToViewLifecycle()

        visibility = if (isPlayPauseButtonVisible) {
            VISIBLE
        } else {
            // GONE also frees the layout space, not just the drawing.
            GONE
        }

        setPlaybackController(playbackController)
    }

    private fun setPlaybackController(playbackController: PlayerPlaybackController) {
        // Each call registers this view again, and nothing here removes it.
        playbackController.addPlayerStateListener(this)
        // The listener sits on the whole frame, so a tap anywhere in it toggles playback.
        setOnClickListener {
            playbackController.playPause()
        }
    }

    override fun onPlayerEvent(
        state: PlayerState,
        playable: Playable,
        player: Player
    ) {
        // Only player.isPlaying decides; state and playable are ignored. While playing, the button
        // offers pause, so a tap shows the action it will perform.
        if (player.isPlaying) {
            binding.btnPlayPause.contentDescription = context
                .getString(R.string.fw_player_common__talkback_playback_pause_btn)
            binding.btnPlayPause.setImageResource(R.drawable.fw_player_common__ic_pause)
        } else {
            binding.btnPlayPause.contentDescription = context
                .getString(R.string.fw_player_common__talkback_playback_play_btn)
            binding.btnPlayPause.setImageResource(R.drawable.fw_player_common__ic_play)
        }
    }
}
