/*
 * Holds the viewer-count widget's UI state, seeded with the locale at construction and then kept
 * current by two repository flows, one for the count and one for visibility.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ViewerCountViewModel(
    localeProvider: LocaleProvider,
    private val viewerCountRepository: ViewerCountRepository
) : ViewModel() {

    /**
     * The locale is read only once here, so a later locale change does not reach this state.
     */
    private val _uiState: MutableStateFlow<ViewerCountUiState> =
        MutableStateFlow(
            ViewerCountUiState(
                locale = localeProvider.getLocale()
            )
        )
    internal val uiState: StateFlow<ViewerCountUiState> = _uiState

    init {
        // Each flow gets its own coroutine so neither collection blocks the other; both stop when
        // the ViewModel is cleared.
        viewModelScope.launch {
            // update copies the current state atomically, so the two collectors never overwrite
            // each other's field.
            viewerCountRepository.viewerCountFlow.collectLatest { viewerCount ->
                _uiState.update { current -> current.copy(viewerCount = viewerCount) }
            }
        }
        viewModelScope.launch {
            viewerCountRepository.viewerCountEnabledFlow.collectLatest { isEnabled ->
                _uiState.update { current -> current.copy(isViewerCountVisible = isEnabled) }
            }
        }
    }
}
