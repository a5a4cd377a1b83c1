/*
 * The outcome of sending a heart is either success or a failure with an optional cause.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain

internal sealed interface SendHeartResult {
    object Success : SendHeartResult
    data class Failed(val cause: String?) : SendHeartResult
}
