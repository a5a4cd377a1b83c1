package com.zendevia.player.common.widget.playpause

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What the play button view renders, made by PlayButtonState.toPlayUiState.
 */
data class PlayButtonUiState(
    val isButtonVisible: Boolean,
    val isWidgetVisible: Boolean,
    val buttonAlpha: Float,
    @StringRes val contentDescriptionResource: Int,
    @DrawableRes val buttonDrawable: Int,
    @ColorInt val buttonTint: Int
)
