/*
 * A frame view that shows either a mute or an unmute button and keeps a player's mute state in
 * step with an observed flow. init binds DI to the view lifecycle, applies icons from the injected
 * player UI options, then collects the muted flow in the lifecycle scope. Each value is pushed to
 * the controller, swaps button visibility and is tracked. Clicks only ask the observable to
 * toggle, so the UI changes when the flow emits. If no lifecycle owner is found, the flow is not
 * collected.
 */
package com.zendevia.player.common.widget.mute

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.Playable
import com.zendevia.player.common.databinding.FwPlayerCommonViewMuteControlBinding
import com.zendevia.player.player.controller.PlayerMuteController
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MuteToggleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
) : FrameLayout(context, attr), ViewScopeComponent {

    override val view: View get() = this

    override val scope: DiScope = EmptyScope()

    private val binding: FwPlayerCommonViewMuteControlBinding =
        FwPlayerCommonViewMuteControlBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set by init before collection starts; onMuteChanged reads it, so it throws if it runs before
     * init.
     */
    private lateinit var playable: Playable

    private fun onMuteChanged(isMuted: Boolean) {
        binding.mute.visibility = if (isMuted) View.VISIBLE else View.GONE
        binding.unmute.visibility = if (!isMuted) View.VISIBLE else View.GONE
        // Tracked on every emission, including the flow's first value, not only on user clicks.
        eventTracker.track(TrackingEvent.VisitorEvent.OnVideoMute(playable, isMuted))
    }

    private val eventTracker: EventTracker by lazyInject()

    private fun FwPlayerCommonViewMuteControlBinding.render(state: MuteToggleUiState) {
        state.muteIcon?.let {
            mute.setImageResource(it.drawableRes)
            // With no tint in the option, the icon is tinted white.
            mute.setColorFilter(it.tintColor ?: Color.WHITE)
        }
        state.unmuteIcon?.let {
            unmute.setImageResource(it.drawableRes)
            unmute.setColorFilter(it.tintColor ?: Color.WHITE)
        }
    }

    private fun setupUi() {
        // Resolved from scope, so this relies on bindDiToViewLifecycle having run first in init.
        val playerUiOption = scope.provide<PlayerUiOption>("PLAYER_UI_OPTIONS")
        val state = MuteToggleUiState(
            muteIcon = playerUiOption.muteButtonOption.muteIcon,
            unmuteIcon = playerUiOption.muteButtonOption.unmuteIcon
        )
        binding.render(state)
    }

    fun init(
        muteController: PlayerMuteController,
        playable: Playable,
        audioStateObservable: AudioStateObservable
    ) {
        bindDiToViewLifecycle()
        setupUi()

        // Assigned before launching collection because the first emission already calls
        // onMuteChanged.
        this.playable = playable
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            audioStateObservable.isMutedFlow.collectLatest {
                // The controller follows the flow value, so mute changes from anywhere reach the
                // player here.
                if (it) muteController.mute() else muteController.unmute()
                onMuteChanged(it)
            }
        }

        setOnClickListener {
            audioStateObservable.toggleMute()
        }
    }
}
