/*
 * Shows the current subtitle cue as text. After init registers the view with a
 * PlayerSubtitleObservable, each cue change sets the caption text.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewSubtitleBinding
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.observable.PlayerSubtitleObservable

/**
 * This view is needed to display subtitle cue text.
 */
internal class SubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SubtitleListener {

    /**
     * The layout is inflated with attachToRoot true, so the caption view already exists before
     * init is called.
     */
    private val binding: FwPlayerCommonViewSubtitleBinding = FwPlayerCommonViewSubtitleBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * No cue text is shown until this registration happens.
     */
    fun init(subtitleObservable: PlayerSubtitleObservable) {
        subtitleObservable.addOnSubtitleChangedListener(this)
    }

    /**
     * Each cue replaces the previous text instead of being added to it.
     */
    override fun onSubtitleChanged(cueText: String) {
        binding.liveCaption.text = cueText
    }
}
