/*
 * Shows an announcement line that scrolls sideways in a loop when its text is wider than its
 * container. init finds the view tree's lifecycle owner, binds DI to the view, and starts two
 * collectors that run while STARTED. One copies the visibility and text into both labels. The
 * other drives the animator through reset, play and pause actions. pauseAnimator stores the play
 * time in animatorCurrentPlayTime, and playAnimator restores it when playback resumes.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewAnnouncementBinding
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import kotlinx.coroutines.launch

internal class AnnouncementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs),
    ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    private val binding = FwLivestreamPlayerViewAnnouncementBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private var animator: ObjectAnimator? = null
    /**
     * Written only by pauseAnimator and read by playAnimator to resume at the paused position.
     */
    private var animatorCurrentPlayTime: Long = 0

    private val viewModel: AnnouncementViewModel by lazyViewModel()

    private fun pauseAnimator() {
        val animator = animator ?: return
        // A second pause returns early, so the saved time is left unchanged.
        if (animator.isPaused) return

        animator.pause()
        animatorCurrentPlayTime = animator.currentPlayTime
    }

    private fun playAnimator() {
        val animator = animator ?: return
        if (!animator.isPaused) return

        // Cancel clears the paused state so start runs again, then the seek restores the saved
        // position.
        animator.cancel()
        animator.start()
        animator.currentPlayTime = animatorCurrentPlayTime
    }

    private fun setupAnimator() {
        // Rewinding to zero puts the strip back at its start before the widths are checked again.
        animator?.let {
            it.currentPlayTime = 0
            it.cancel()
        }

        // If the first label fits, no scrolling is needed. The second copy is hidden and no new
        // animator is built.
        if (binding.lblAnnouncement1.width < binding.announcementContainer.width) {
            binding.lblAnnouncement2.visibility = GONE
            return
        }
        binding.lblAnnouncement2.visibility = VISIBLE

        val translationX = binding.lblAnnouncement1.width.toFloat()

        // RTL layouts scroll to the right, LTR layouts to the left
        val isLayoutRTL = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val direction = if (isLayoutRTL) +1 else -1
        // For example, a 600 px label gives 600 / 150 = 4 seconds per loop, which is a speed of
        // 150 px per second.
        val duration = translationX / ONE_UNIT_ANIMATION_PER_MILLIS

        val animator =
            ObjectAnimator.ofFloat(binding.announcements, View.TRANSLATION_X, 0f, direction * translationX)

        animator.duration = (duration * MILLIS_IN_A_SEC).toLong()
        // -1 equals ValueAnimator.INFINITE, so the scroll loops until the animator is cancelled.
        animator.repeatCount = -1
        // Linear timing keeps the speed constant, with no easing at either end of a loop.
        animator.interpolator = LinearInterpolator()
        animator.start()

        this.animator = animator
    }

    @SuppressLint("ClickableViewAccessibility")
    fun init(observable: PlayerPlaybackObservable? = null) {
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        // Returning true consumes every touch on the container.
        binding.announcementContainer.setOnTouchListener { _, _ -> true }
        lifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on each return, so the current state is
            // applied again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect { uiState ->
                    binding.announcements.visibility = if (uiState.isVisible) VISIBLE else GONE
                    binding.lblAnnouncement1.text = uiState.text
                    binding.lblAnnouncement2.text = uiState.text
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiActionFlow.collect { uiAction ->
                    when (uiAction) {
                        // Posting lets setupAnimator read the widths after the pending layout
                        // pass.
                        AnnouncementUiAction.ResetAnimation -> binding.announcements.post {
                            setupAnimator()
                        }
                        AnnouncementUiAction.PlayAnimation -> playAnimator()
                        AnnouncementUiAction.PauseAnimation -> pauseAnimator()
                    }
                }
            }
        }
        // Without an observable, the collectors still run, but the view model gets no playback
        // source.
        observable ?: return
        viewModel.setPlaybackObservable(observable)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Rebuild only when the bounds change, because the widths set the scroll distance and
        // duration.
        if (changed) {
            setupAnimator()
        }
    }

    companion object {
        const val MILLIS_IN_A_SEC = 1000L
        /**
         * Divides the label width in setupAnimator to give the loop length in seconds.
         */
        const val ONE_UNIT_ANIMATION_PER_MILLIS = 150L
    }
}
