/*
 * Optional mute and unmute icons; a null icon leaves that button's image unchanged.
 */
package com.zendevia.player.common.widget.mute

import com.zendevia.common.widget.WidgetImage

internal class MuteToggleUiState(
    val muteIcon: WidgetImage? = null,
    val unmuteIcon: WidgetImage? = null,
)
