/*
 * Holds one muted flag as a state flow and registers itself with a GlobalAudioManager on
 * construction, which then reacts to each change.
 */
package com.zendevia.player.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AudioStateObservable(
    isMuted: Boolean,
    globalAudioManager: GlobalAudioManager,
) {

    private val _isMutedFlow = MutableStateFlow(isMuted)
    val isMutedFlow: Flow<Boolean> = _isMutedFlow

    init {
        // The manager collects this flow, starting with its initial value.
        globalAudioManager.addAudioStateObservable(this)
    }

    fun isMuted(): Boolean = _isMutedFlow.value

    fun toggleMute() {
        _isMutedFlow.value = !_isMutedFlow.value
    }

    fun mute() {
        _isMutedFlow.value = true
    }

    fun unMute() {
        _isMutedFlow.value = false
    }
}
