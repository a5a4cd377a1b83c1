package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

/**
 * Which way the arrow of the pinned message points: down to expand it, up to collapse it.
 */
internal enum class ArrowRotation(val angle: Float) {
    DOWN(0f),
    UP(180f)
}
