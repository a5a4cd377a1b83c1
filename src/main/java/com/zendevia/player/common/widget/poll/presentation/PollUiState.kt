/*
 * Holds what the poll shows: visibility, tally mode, prompt, options, the total used for
 * percentages, and collapse state.
 */
package com.zendevia.player.common.widget.poll.presentation

internal data class PollUiState(
    val isVisible: Boolean = false,
    val isTally: Boolean = false,
    val prompt: String? = null,
    val options: List<PollOptionUiState> = emptyList(),
    val total: Int = 0,
    val isCollapsed: Boolean = false
)
