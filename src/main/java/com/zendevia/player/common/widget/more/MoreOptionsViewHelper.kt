/*
 * Holds whether more options are visible as a state flow that starts at false, for callers to read
 * or observe.
 */
package com.zendevia.player.common.widget.more

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class MoreOptionsViewHelper {
    private val _isMorOptionsVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isMorOptionsVisibleFlow: StateFlow<Boolean>
        get() = _isMorOptionsVisibleFlow
    val isVisible: Boolean
        get() = isMorOptionsVisibleFlow.value

    /**
     * Setting the value it already holds emits nothing new to collectors.
     */
    fun onMoreOptionsVisibilityChanged(visible: Boolean) {
        _isMorOptionsVisibleFlow.value = visible
    }
}
