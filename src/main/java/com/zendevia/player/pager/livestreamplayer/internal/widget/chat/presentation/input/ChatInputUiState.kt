package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

/**
 * A data class representing the UI state for the chat input component.
 *
 * This class contains information about the visibility of the chat input and the username of the
 * user.
 *
 * @property isVisible Whether the chat input is visible or not.
 * @property username The username of the user. This may be null.
 *         When username is null, the default username is used.
 */
data class ChatInputUiState(val isVisible: Boolean = true, val username: String? = null)
