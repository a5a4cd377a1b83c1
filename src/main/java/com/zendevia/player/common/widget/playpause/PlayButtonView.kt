/*
 * A FrameLayout that draws the play/pause button and passes clicks to a PlayerPlaybackController.
 * Player events, TalkBack changes and freeze requests go into a PlayButtonViewModel. Its
 * PlayButtonUiState flow is collected on the view tree's lifecycle scope and applied by render.
 * init needs the view attached where a ViewModelStoreOwner and a LifecycleOwner can be found,
 * because both lookups throw otherwise. It registers the view as a player state listener and
 * starts the collection.
 */
package com.zendevia.player.common.widget.playpause

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.isTalkbackEnabled
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayButtonBinding
import com.zendevia.player.common.widget.TalkbackSupport
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.controller.PlayerPlaybackController
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PlayButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    StateListener,
    PlayPauseController,
    TalkbackSupport,
    ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    internal val binding = FwPlayerCommonViewPlayButtonBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val holder = ParametersHolder()

    // Resolved through the DI factory and stored in the nearest ViewModelStoreOwner
    private val viewModel: PlayButtonViewModel by lazy {
        val key = createKey("", PlayButtonViewModel::class.java)
        // The factory is summoned with holder, which is empty as created above; the unchecked cast
        // throws ClassCastException if the result is not a ViewModelProvider.Factory.
        val factory = summonFactory(key, holder) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelProvider(owner, factory).get(getViewModelKey(key, scope.scopeId), PlayButtonViewModel::class.java)
    }

    override fun init(playbackController: PlayerPlaybackController) {
        // This runs before the next line first reads the lazy viewModel.
        bindDiToViewLifecycle()
        // Initial visibility comes from the configured flag, before any UI state has been
        // rendered.
        setVisibility(if (viewModel.playButtonState.value.isPlayButtonVisible) VISIBLE else GONE)
        setPlaybackController(playbackController)
        // Collection starts last; requireNotNull throws if no LifecycleOwner is found in the view
        // tree.
        setupPlayButtonStateListener()
    }

    override fun onPlayerEvent(
        state: PlayerState,
        playable: Playable,
        player: Player
    ) {
        // TalkBack state is read from the context again on every player event, so a change is seen
        // even without a setTalkbackMode call.
        val isTalkback = context.isTalkbackEnabled()
        viewModel.onPlayEvent(player.isPlaying, isTalkback)
    }

    fun updatePlayer(playbackController: PlayerPlaybackController) {
        setPlaybackController(playbackController)
    }

    /**
     * Each call replaces the click listener, so clicks reach only the latest controller, and
     * registers this view with that controller for state events.
     */
    private fun setPlaybackController(controller: PlayerPlaybackController) {
        binding.btnPlayPause.setOnClickListener {
            controller.playPause()
        }
        controller.addPlayerStateListener(this)
    }

    override fun setTalkbackMode(enabled: Boolean) {
        viewModel.onTalkbackMode(enabled)
    }

    private fun setupPlayButtonStateListener() {
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }
        lifecycleOwner.lifecycleScope.launch {
            // collectLatest would cancel an unfinished render when a newer state arrives, but
            // render does not suspend, so each state is applied in full.
            viewModel.playButtonUiState.collectLatest { state ->
                render(binding, state)
            }
        }
    }

    private fun render(
        binding: FwPlayerCommonViewPlayButtonBinding,
        state: PlayButtonUiState
    ) {
        // Visibility and alpha here apply to the whole FrameLayout, while isButtonVisible below
        // hides only the inner button.
        setVisibility(if (state.isWidgetVisible) VISIBLE else GONE)
        setAlpha(state.buttonAlpha)

        val newDescription = context.getString(state.contentDescriptionResource)
        // Accessibility focus is cleared only when the text changes, such as play becoming pause;
        // rendering an equal state leaves focus where it is.
        if (newDescription != binding.btnPlayPause.contentDescription) {
            binding.btnPlayPause.contentDescription = newDescription
            binding.btnPlayPause.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS,
                null
            )
        }

        binding.btnPlayPause.contentDescription =
            context.getString(state.contentDescriptionResource)
        binding.btnPlayPause.setImageResource(state.buttonDrawable)
        binding.btnPlayPause.setVisibility(if (state.isButtonVisible) VISIBLE else GONE)
        // The tint is a color filter, white unless the matching icon supplies its own tintColor.
        binding.btnPlayPause.setColorFilter(state.buttonTint)
    }

    /**
     * Freezing makes showWidget false, which hides the whole widget until unfreeze is called.
     */
    fun freeze() {
        viewModel.onFreeze(true)
    }

    fun unfreeze() {
        viewModel.onFreeze(false)
    }

    companion object {
        const val DEFAULT_PLAY_BUTTON_VISIBLE = true
    }
}
