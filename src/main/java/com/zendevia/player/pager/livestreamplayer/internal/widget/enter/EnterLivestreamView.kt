/*
 * Frame layout that inflates the enter-livestream layout into itself when it is constructed, then
 * forwards taps on its tap-to-enter child to the callback given to init.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.enter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerEnterLivestreamBinding

internal class EnterLivestreamView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    val binding = FwLivestreamPlayerEnterLivestreamBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Calling again replaces the earlier listener.
     */
    fun init(onEnterClicked: () -> Unit) {
        binding.tapToEnter.setOnClickListener { onEnterClicked() }
    }
}
