/*
 * Shows at most one of two badges inside a frame: the binding inflates the badge layout into this
 * view when it is built, and setBadgeType switches the children's visibility.
 */
package com.zendevia.player.common.widget.livebadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.player.common.databinding.FwPlayerCommonViewLiveBadgeBinding

internal class LiveBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwPlayerCommonViewLiveBadgeBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    fun setBadgeType(type: BadgeType) {
        val isLiveVisible = type == BadgeType.Live
        binding.fwPlayerCommonLive.isVisible = isLiveVisible

        val isReplayVisible = type == BadgeType.Replay
        binding.fwPlayerCommonReplay.isVisible = isReplayVisible
    }

    /**
     * None matches neither check in setBadgeType, so both badges are hidden.
     */
    enum class BadgeType {
        Live,
        Replay,
        None,
    }
}
