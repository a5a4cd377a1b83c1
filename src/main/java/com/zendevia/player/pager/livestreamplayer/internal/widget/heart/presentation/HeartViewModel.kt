/*
 * Relays heart counts to the UI: values from the repository's heart flow are re-emitted on
 * heartsFlow while viewModelScope is active, and a click emits one heart locally before the send
 * runs in a coroutine.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase.SendHeartUseCase
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class HeartViewModel(
    heartRepository: HeartRepository,
    private val sendHeartUseCase: SendHeartUseCase
) : ViewModel() {

    private val _heartsFlow: MutableSharedFlow<Int> = SingleEventFlow()
    internal val heartsFlow: SharedFlow<Int> get() = _heartsFlow

    init {
        heartRepository.heartFlow
            .onEach { _heartsFlow.tryEmit(it) }
            .launchIn(viewModelScope)
    }

    fun onHeartClick() {
        // Emitting before the send shows the user's own heart at once, without waiting for the use
        // case to finish.
        _heartsFlow.tryEmit(1)
        viewModelScope.launch {
            sendHeartUseCase()
        }
    }
}
