/*
 * Keeps the current PlayButtonState in a MutableStateFlow and exposes it raw and mapped to
 * PlayButtonUiState with the icons given at construction. Each on* method copies the current value
 * and changes only its own flags, so the other flags carry over.
 */
package com.zendevia.player.common.widget.playpause

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.widget.WidgetImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class PlayButtonViewModel(
    isPlayButtonVisible: Boolean,
    playIcon: WidgetImage?,
    pauseIcon: WidgetImage?
) : ViewModel() {

    /**
     * The state starts as playing, unfrozen and with TalkBack off, so the first UI state hides the
     * button until a player event says otherwise.
     */
    private val _playButtonState = MutableStateFlow(
        PlayButtonState(
            isPlayButtonVisible = isPlayButtonVisible,
            isPlaying = true,
            isFrozen = false,
            isTalkbackOn = false
        )
    )

    val playButtonState: StateFlow<PlayButtonState> get() = _playButtonState

    @Suppress("MagicNumber")
    val playButtonUiState: StateFlow<PlayButtonUiState> = _playButtonState
        .map { it.toPlayUiState(playIcon, pauseIcon) }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            _playButtonState.value.toPlayUiState(playIcon, pauseIcon),
        )

    fun onFreeze(isFrozen: Boolean) {
        val state = _playButtonState.value
        _playButtonState.value = state.copy(isFrozen = isFrozen)
    }

    fun onPlayEvent(isPlaying: Boolean, isTalkbackOn: Boolean) {
        val state = _playButtonState.value
        _playButtonState.value = state.copy(
            isPlaying = isPlaying,
            isTalkbackOn = isTalkbackOn
        )
    }

    fun onTalkbackMode(isTalkbackOn: Boolean) {
        val state = _playButtonState.value
        _playButtonState.value = state.copy(
            isTalkbackOn = isTalkbackOn
        )
    }
}
