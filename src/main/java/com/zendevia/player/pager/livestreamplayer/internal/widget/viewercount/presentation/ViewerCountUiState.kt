/*
 * State the viewer-count view renders: formatting locale, visibility and a count that defaults to
 * zero.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import java.util.Locale

internal data class ViewerCountUiState(
    val locale: Locale,
    val isViewerCountVisible: Boolean = true,
    val viewerCount: Int = 0
)
