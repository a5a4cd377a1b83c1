/*
 * Hosts a seek bar with current-time and duration labels and connects it to SeekBarViewModel.
 * Player progress comes in through onProgressChanged and is passed to the view model. The view
 * model's UI states are drawn into the bar and labels, and its SeekTo actions go to the registered
 * OnSeekToListener. Drag events from the bar also go to the view model, which ignores player
 * updates until the touch ends and then emits SeekTo. init needs a lifecycle owner in the view
 * tree, and onScopeUnBinding removes the listeners that init attached.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.Progress
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewSeekbarBinding
import com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.getSeekBarFeatureScope
import com.zendevia.player.player.observable.PlayerProgressObservable

import kotlinx.coroutines.launch

internal class SeekBarView : FrameLayout, ProgressListener, ViewScopeComponent {
    override val scope: DiScope = getSeekBarFeatureScope()

    override val view = this

    private val viewModel: SeekBarViewModel by lazyViewModel()

    private var onSeekToListener: OnSeekToListener? = null

    private var progressObservable: PlayerProgressObservable? = null

    internal val binding: FwLivestreamPlayerViewSeekbarBinding

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = FwLivestreamPlayerViewSeekbarBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Visibility is checked again only when the bounds change, so a resize below the threshold
        // hides the container on the next layout pass.
        if (changed) hideIfTooSmall()
    }

    private fun hideIfTooSmall() {
        // A width of zero before measurement is skipped, so the container is not hidden before it
        // has a real size.
        if (width <= 0) return
        // Pixels are converted to dp. For example, 300 px at density 2.0 is 150 dp, which is at
        // least 100, so the container is shown. 150 px at that density is 75 dp, so it is hidden.
        val widthInDp = width / context.resources.displayMetrics.density
        binding.seekbarContainer.isVisible = widthInDp >= MAX_WIDTH_DP
    }

    fun init(
        playerProgressObservable: PlayerProgressObservable
    ) {
        // Throws IllegalArgumentException when no LifecycleOwner can be found through the view
        // tree.
        val lifecycleOwner = view.findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        // Both collectors run in the owner's lifecycleScope, so they are cancelled when that owner
        // is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiActionsFlow.collect { uiAction ->
                when (uiAction) {
                    is SeekBarViewModel.UiAction.SeekTo -> {
                        onSeekToListener?.run { onSeekToListener(uiAction.progress) }
                    }
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiStatesFlow.collect { uiState ->
                binding.run {
                    // max is set before progress so that the new progress is not clamped to the
                    // previous maximum.
                    seekbar.max = uiState.progressMax
                    seekbar.progress = uiState.progress
                    seekbar.secondaryProgress = uiState.secondaryProgress
                    tvProgress.text = uiState.progressTime
                    tvDuration.text = uiState.progressMaxTime
                }
            }
        }

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Updates from the state collector also call this with fromUser false. Skipping
                // them keeps player progress from coming back to the view model as user input.
                if (fromUser.not()) return
                viewModel.onProgressChangedByUser(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                viewModel.onTrackingStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The thumb's final position becomes the seek target.
                viewModel.onTrackingStopped(seekBar.progress)
            }
        })

        // The observable is kept so that onScopeUnBinding can unregister this view later.
        playerProgressObservable.addProgressListener(this)
        progressObservable = playerProgressObservable
    }

    override fun onProgressChanged(progress: Progress) {
        viewModel.onProgressChangedByPlayer(progress)
    }

    override fun onScopeUnBinding() {
        // Removes the seek-bar listener and the progress registration that init added, so no
        // callbacks reach the view model after unbinding.
        binding.seekbar.setOnSeekBarChangeListener(null)
        progressObservable?.removeProgressListener(this)
        progressObservable = null
    }

    fun setOnSeekBarListener(listener: OnSeekToListener?) {
        onSeekToListener = listener
    }

    /**
     * Receives the position the user released the thumb at, in the same units as the seek bar's
     * progress.
     */
    interface OnSeekToListener {
        fun onSeekToListener(progress: Int)
    }

    companion object {
        private const val MAX_WIDTH_DP = 100
    }
}
