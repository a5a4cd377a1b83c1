/*
 * Turns screen creation and feed failures into one stream of UiActions for the player activity.
 * onEvent answers OnCreated with ShowPlayer and then HideLoader, and each VideoFeedLoadingFailed
 * action from PlayerSharedViewModel becomes Close for as long as viewModelScope is active.
 */
package com.zendevia.player.pager.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.PlayerSharedViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * What the player screen shows: the pager at the selected index once created, and nothing more
 * (it closes) when the feed cannot be loaded.
 */
internal class PlayerActivityViewModel(
    playerSharedViewModel: PlayerSharedViewModel,
) : ViewModel() {

    sealed interface UiEvent {
        data class OnCreated(val index: Int) : UiEvent
    }

    sealed interface UiAction {
        data class ShowPlayer(val index: Int) : UiAction

        object ShowLoader : UiAction

        object HideLoader : UiAction

        object Close : UiAction
    }

    /**
     * No replay: actions sent while nothing collects are dropped. With a collector, four extra
     * slots let tryEmit succeed without suspending; once they are full, tryEmit returns false and
     * the action is lost.
     */
    private val _actionsFlow = MutableSharedFlow<UiAction>(extraBufferCapacity = 4)
    val actionsFlow: Flow<UiAction> = _actionsFlow

    init {
        viewModelScope.launch {
            playerSharedViewModel.actionFlow
                .filterIsInstance<PlayerSharedViewModel.Action.VideoFeedLoadingFailed>()
                .collect { _actionsFlow.emit(UiAction.Close) }
        }
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.OnCreated -> {
                // ShowPlayer is sent before HideLoader, so a collector sets up the pager before
                // the loader goes away.
                _actionsFlow.tryEmit(UiAction.ShowPlayer(event.index))
                _actionsFlow.tryEmit(UiAction.HideLoader)
            }
        }
    }
}
