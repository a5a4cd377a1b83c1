/*
 * Holds the four flags that decide how the play/pause control looks and converts them into a
 * PlayButtonUiState. The description string, icon and tint all follow isPlaying, and bundled
 * resources and white are the fallbacks when no custom icon is given.
 */
package com.zendevia.player.common.widget.playpause

import android.graphics.Color
import com.zendevia.common.widget.WidgetImage
import com.zendevia.player.common.R

data class PlayButtonState(
    val isPlayButtonVisible: Boolean,
    val isPlaying: Boolean,
    val isFrozen: Boolean,
    val isTalkbackOn: Boolean
) {

    private val buttonContentDescription: Int
        get() = if (isPlaying) {
            R.string.fw_player_common__talkback_playback_pause_btn
        } else {
            R.string.fw_player_common__talkback_playback_play_btn
        }

    /**
     * A null icon, or one with a null drawableRes, falls back to the bundled play or pause
     * drawable.
     */
    private fun getButtonDrawable(playIcon: WidgetImage?, pauseIcon: WidgetImage?) =
        if (isPlaying) {
            pauseIcon?.drawableRes ?: R.drawable.fw_player_common__button_pause
        } else {
            playIcon?.drawableRes ?: R.drawable.fw_player_common__button_play
        }

    private fun getButtonTintColor(playIcon: WidgetImage?, pauseIcon: WidgetImage?) =
        if (isPlaying) {
            pauseIcon?.tintColor ?: Color.WHITE
        } else {
            playIcon?.tintColor ?: Color.WHITE
        }

    fun toPlayUiState(
        playIcon: WidgetImage?,
        pauseIcon: WidgetImage?
    ): PlayButtonUiState {
        // The button shows while paused, and while playing only if TalkBack is on; for example
        // isPlaying=true and isTalkbackOn=false gives false.
        val showButton = !isPlaying || isTalkbackOn
        // Freezing hides the widget whatever the other flags say; unfrozen, it shows if configured
        // visible or if TalkBack is on.
        val showWidget = (isPlayButtonVisible && !isFrozen) || (isTalkbackOn && !isFrozen)
        // With TalkBack on, the button stays shown during playback and is drawn at 0.5 alpha
        // instead of 1.
        val buttonAlpha = if (isTalkbackOn) ALPHA_ON_TALKBACK else ALPHA_ON_DEFAULT
        return PlayButtonUiState(
            showButton,
            showWidget,
            buttonAlpha,
            buttonContentDescription,
            getButtonDrawable(playIcon, pauseIcon),
            getButtonTintColor(playIcon, pauseIcon)
        )
    }

    companion object {
        private const val ALPHA_ON_DEFAULT = 1F
        private const val ALPHA_ON_TALKBACK = 0.5F
    }
}
