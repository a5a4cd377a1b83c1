/*
 * Drives a username-editing dialog through one UiState held in a MutableStateFlow and exposed
 * read-only. The init block starts two collectors: one copies each username the repository emits
 * into the dialog state, the other hides the dialog whenever picture-in-picture mode turns on.
 * User actions replace the state through update, which swaps in a modified copy as one atomic
 * step. Saving runs the use case in viewModelScope and either closes the dialog or shows a server
 * error.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UpdateUsernameViewModel(
    private val usernameRepository: UsernameRepository,
    private val updateUsernameUseCase: UpdateUsernameUseCase,
    private val pipObservable: PipObservable,
) : ViewModel() {
    private val _uiStatesFlow = MutableStateFlow(UiState())
    val uiStatesFlow: StateFlow<UiState> = _uiStatesFlow

    init {
        viewModelScope.launch {
            usernameRepository.usernameStateFlow.collect { currentUsername ->
                _uiStatesFlow.update {
                    it.copy(dialogState = it.dialogState.copy(currentUsername = currentUsername))
                }
            }
        }

        // Hide the dialog once the player enters picture-in-picture mode
        viewModelScope.launch {
            pipObservable.isInPipModeStateFlow.collect {
                // Only entering picture-in-picture hides the dialog; leaving it does not reopen
                // it.
                if (it) {
                    _uiStatesFlow.update {
                        it.copy(dialogState = it.dialogState.copy(isVisible = false))
                    }
                }
            }
        }
    }

    /**
     * Opening the dialog disables save and clears any earlier error, so save stays off until
     * onUsernameTextChanged sees non-blank input.
     */
    fun onUpdateClicked() {
        _uiStatesFlow.update {
            it.copy(dialogState = it.dialogState.copy(isVisible = true, isSaveEnabled = false, errorMessage = null))
        }
    }

    fun onDialogCancelClicked() {
        _uiStatesFlow.update {
            it.copy(dialogState = it.dialogState.copy(isVisible = false))
        }
    }

    fun onDialogSaveClicked(newUsername: String) {
        viewModelScope.launch {
            // On success, isUpdateVisible becomes false and no code here sets it back to true. On
            // a server error, the dialog stays open with the message shown. An empty-username
            // result throws, because blank input is expected to keep save disabled.
            when (val result = updateUsernameUseCase(newUsername)) {
                UpdateUsernameUseCase.Result.Success -> _uiStatesFlow.update {
                    it.copy(
                        isUpdateVisible = false,
                        dialogState = it.dialogState.copy(isVisible = false)
                    )
                }

                is UpdateUsernameUseCase.Result.Failed.ServerError -> _uiStatesFlow.update {
                    it.copy(
                        dialogState = it.dialogState.copy(
                            errorMessage = result.errorMessage
                        )
                    )
                }

                is UpdateUsernameUseCase.Result.Failed.EmptyUsernameError -> error("Empty username should not happen, cause the save button will remain disabled if input is blank")
            }
        }
    }

    fun onUsernameTextChanged(input: String) {
        // For example, input "  " is blank and turns save off, while "a" turns it on.
        _uiStatesFlow.update {
            it.copy(
                dialogState = it.dialogState.copy(
                    isSaveEnabled = input.isNotBlank()
                )
            )
        }
    }

    data class UiState(
        val isUpdateVisible: Boolean = true,
        val dialogState: DialogState = DialogState(),
    ) {
        /**
         * The dialog starts hidden, and currentUsername stays null until the repository emits a
         * value.
         */
        data class DialogState(
            val isVisible: Boolean = false,
            val currentUsername: String? = null,
            val isSaveEnabled: Boolean = false,
            val errorMessage: String? = null
        )
    }
}
