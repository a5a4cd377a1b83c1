/*
 * Exposes one UI state built from the icon passed in, and nothing here ever replaces it.
 */
package com.zendevia.player.common.widget.more

import androidx.lifecycle.ViewModel
import com.zendevia.common.widget.WidgetImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class MoreViewViewModel(icon: WidgetImage?) : ViewModel() {
    private val _uiState = MutableStateFlow(MoreViewUiState(icon = icon))
    val uiState: StateFlow<MoreViewUiState>
        get() = _uiState
}
