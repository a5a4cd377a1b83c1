/*
 * Shows one icon button whose image and tint come from a CloseViewModel, and turns taps on it into
 * caller-supplied close or fullscreen callbacks. The view model is found lazily through the DI
 * scope and the nearest ViewModelStoreOwner. init must run once the view is in a tree with a
 * LifecycleOwner: it registers this view as a playback listener, then collects UI state and
 * one-off actions in that lifecycle's scope.
 */
package com.zendevia.player.common.widget.close

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.livestream.LivestreamStateObservable
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewCloseBinding
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent, StateListener, LivestreamStateListener {

    override val view: View = this

    override val scope: DiScope = getCloseFeatureScope()

    /**
     * Resolved on first access, from init or a playback callback, so the owner lookup happens then
     * rather than at construction. The store key is derived from the class key plus scope.scopeId.
     */
    private val viewModel by lazy {
        val key = createKey("", CloseViewModel::class.java)
        val factory = summonFactory(
            key,
            ParametersHolder()
        ) as ViewModelProvider.Factory
        // Throws IllegalArgumentException if no ViewModelStoreOwner can be found.
        val owner = requireNotNull(findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        ViewModelProvider(owner, factory)
            .get(getViewModelKey(key, scope.scopeId), CloseViewModel::class.java)
    }

    private val binding = FwPlayerCommonViewCloseBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    fun init(
        onCloseClickListener: () -> Unit = {},
        onFullscreenClickListener: () -> Unit = {},
        playbackSource: PlaybackSource
    ) {
        // Throws IllegalArgumentException when no LifecycleOwner is set on this view or its
        // ancestors.
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }

        bindDiToViewLifecycle()

        binding.imgClose.setOnClickListener {
            viewModel.onClicked()
        }

        subscribeToPlaybackSource(playbackSource)

        viewModel.uiState.onEach { uiState ->
            renderUiState(binding, uiState)
        }.launchIn(lifecycleOwner.lifecycleScope)

        // The click only reaches the view model; the view model decides which action comes back,
        // and each action calls the matching callback, which defaults to a no-op.
        viewModel.uiActionFlow.onEach { action ->
            when (action) {
                CloseUiAction.OnCloseClicked -> onCloseClickListener()
                CloseUiAction.OnFullscreenClicked -> onFullscreenClickListener()
            }
        }.launchIn(lifecycleOwner.lifecycleScope)
    }

    private fun renderUiState(
        binding: FwPlayerCommonViewCloseBinding,
        uiState: CloseUiState
    ) {
        // The checks run in a fixed priority. If both isStoryBlockCollapseVisible and isPipVisible
        // are true, the fullscreen icon wins. The state icon is used only when none of the three
        // flags is set.
        binding.imgClose.setImageResource(
            when {
                uiState.isStoryBlockCollapseVisible -> R.drawable.fw_player_common_fullscreen

                uiState.isStoryBlockExpandVisible -> com.zendevia.uikit.R.drawable.fw__ic_close

                uiState.isPipVisible -> com.zendevia.uikit.R.drawable.fw__ic_down

                else -> uiState.icon?.drawableRes ?: com.zendevia.uikit.R.drawable.fw__ic_close
            }
        )

        // A colour filter is applied only when a tint is present. A null tint leaves any earlier
        // filter in place.
        uiState.icon?.tintColor?.let {
            binding.imgClose.setColorFilter(it)
        }
    }

    private fun subscribeToPlaybackSource(source: PlaybackSource) {
        when (source) {
            is PlaybackSource.Livestream -> source.stateListener.addLivestreamStateListener(this)
            is PlaybackSource.Video -> source.stateListener.addPlayerStateListener(this)
        }
    }

    override fun onLivestreamEvent(state: LivestreamState, livestreamId: String) {
        // Only the Streaming state counts as playing; every other livestream state reports not
        // playing.
        viewModel.onPlayingStateChanged(state is LivestreamState.Streaming)
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // The event's state is ignored; the player's own isPlaying flag decides.
        viewModel.onPlayingStateChanged(player.isPlaying)
    }

    /**
     * Which variant is passed to init decides which observable this view registers with.
     */
    sealed interface PlaybackSource {
        data class Livestream(val stateListener: LivestreamStateObservable) : PlaybackSource
        data class Video(val stateListener: PlayerPlaybackObservable) : PlaybackSource
    }
}
