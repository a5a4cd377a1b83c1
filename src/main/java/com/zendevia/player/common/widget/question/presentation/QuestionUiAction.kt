package com.zendevia.player.common.widget.question.presentation

/**
 * One-off UI commands for the question widget; each command is a singleton object.
 */
sealed interface QuestionUiAction {

    /**
     * There is one shared instance, so compare by identity or type.
     */
    object HideKeyboard : QuestionUiAction

    object ClearAnswer : QuestionUiAction
}
