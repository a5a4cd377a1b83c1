package com.zendevia.player.common.widget.close

import com.zendevia.common.widget.WidgetImage

/**
 * [CloseUiState] holds the visibility of the close, story block expand/collapse and PiP buttons,
 * together with the close icon.
 */
internal data class CloseUiState(
    val isCloseVisible: Boolean = false,
    val isStoryBlockExpandVisible: Boolean = false,
    val isStoryBlockCollapseVisible: Boolean = false,
    val isPipVisible: Boolean = false,
    val icon: WidgetImage?,
) {
    /** True when either the story block expand or collapse button is visible. */
    val isStoryBlockVisible: Boolean
        get() = isStoryBlockExpandVisible || isStoryBlockCollapseVisible
}
