/*
 * Keeps the announcement widget's state and sends it one-shot animation commands. The init block
 * collects the repository's text in viewModelScope and stores it with a visibility flag, which is
 * true for non-blank text. Each text change also triggers a reset command. After
 * setPlaybackObservable is called, player state events add play or pause commands to the same
 * action flow.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AnnouncementViewModel(announcementRepository: AnnouncementRepository) : ViewModel() {
    private val _uiStateFlow = MutableStateFlow(AnnouncementUiState())
    internal val uiStateFlow: StateFlow<AnnouncementUiState> by this::_uiStateFlow

    /**
     * With a one-slot buffer and DROP_OLDEST, tryEmit never suspends, and a burst keeps only the
     * newest pending action; with no subscriber and no replay, actions are lost.
     */
    private val _uiActionFlow = MutableSharedFlow<AnnouncementUiAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    internal val uiActionFlow: Flow<AnnouncementUiAction> by this::_uiActionFlow

    private val playbackStateListener = object : StateListener {
        override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
            // The choice depends only on player.isPlaying; the state and playable arguments are
            // ignored.
            _uiActionFlow.tryEmit(if (player.isPlaying) AnnouncementUiAction.PlayAnimation else AnnouncementUiAction.PauseAnimation)
        }
    }

    init {
        announcementRepository.announcementTextFlow
            .onEach { text ->
                val isVisible = !text.isNullOrBlank()
                // This is compared before the state is replaced, so "Sale" followed by "Sale"
                // gives no reset, while null followed by "" resets even though both hide the
                // widget.
                val animate = (uiStateFlow.value.text != text)
                _uiStateFlow.value = _uiStateFlow.value.copy(isVisible = isVisible, text = text)
                if (animate) {
                    _uiActionFlow.tryEmit(AnnouncementUiAction.ResetAnimation)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Until this is called, the action flow carries only reset commands.
     */
    fun setPlaybackObservable(playbackObservable: PlayerPlaybackObservable) {
        playbackObservable.addPlayerStateListener(playbackStateListener)
    }
}
