/*
 * Shows a live caption and fades it out a few seconds after each new text. Each non-blank setText
 * makes the caption fully opaque and restarts one shared AnimatorSet. That set holds a single
 * 0-to-1 animator whose listener turns the value into falling alpha. destroy removes that listener
 * and drops the set, so a later setText builds a new one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerLiveTranscriptionBinding

internal class LiveTranscriptionView(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    private val binding = FwLivestreamPlayerLiveTranscriptionBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private var animatorSet: AnimatorSet? = null

    private var fadeOutAnimator: ValueAnimator? = null
    /**
     * The animated value rises from 0 to 1, so alpha falls from 1 to 0; at 0.25 the caption is
     * 0.75 opaque.
     */
    private val fadeOutAnimatorUpdater = ValueAnimator.AnimatorUpdateListener { animator ->
        val value = animator.animatedValue as Float
        binding.liveCaption.alpha = 1 - value
    }

    private fun setupAnimatorSet(): AnimatorSet {
        val animatorSet = AnimatorSet()
        // The set's duration overrides the child animator's own duration, so the fade lasts the
        // platform medium animation time.
        val duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        animatorSet.duration = duration

        // fade out
        val fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // The caption stays fully visible for 3 seconds before the fade begins.
            startDelay = FADE_OUT_ANIMATION_DELAY_MS
            addUpdateListener(fadeOutAnimatorUpdater)
        }
        this.fadeOutAnimator = fadeOutAnimator

        animatorSet.play(fadeOutAnimator)
        return animatorSet
    }

    private fun textAnimation() {
        // cancel returns Unit, so run only executes when no set exists yet; an existing set is
        // cancelled and then restarted from the start.
        animatorSet?.cancel() ?: run {
            animatorSet = setupAnimatorSet()
        }
        animatorSet?.start()
    }


    fun destroy() {
        // Removing the listener stops a running or later fade from changing alpha.
        fadeOutAnimator?.removeAllUpdateListeners()
        animatorSet = null
    }

    fun setText(text: String) {
        // Blank text is ignored, so the previous caption keeps its current fade.
        if (text.isNotBlank()) {
            binding.liveCaption.alpha = 1f
            binding.liveCaption.text = text
            textAnimation()
        }
    }

    fun setVisibliity(visible: Boolean) {
        binding.liveCaption.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val FADE_OUT_ANIMATION_DELAY_MS = 3_000L
    }
}
