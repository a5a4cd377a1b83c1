package com.zendevia.player.common.widget.question.presentation

/**
 * What the question view renders; the defaults describe a hidden question.
 */
internal data class QuestionUiState(
    val isVisible: Boolean = false,
    val isActive: Boolean = false,
    val prompt: String? = null,
    val isSendVisible: Boolean = false,
    val isSendEnable: Boolean = false,
    val isCollapsed: Boolean = false
)
