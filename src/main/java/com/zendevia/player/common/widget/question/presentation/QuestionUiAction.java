package com.zendevia.player.common.widget.question.presentation;

/**
 * One-off UI commands for the question widget; each command is a singleton object.
 */
public interface QuestionUiAction {

    final class HideKeyboard implements QuestionUiAction {
        /**
         * There is one shared instance, so compare by identity or type; the private constructor
         * blocks any further instances.
         */
        public static final HideKeyboard INSTANCE = new HideKeyboard();

        private HideKeyboard() {
        }

    }

    final class ClearAnswer implements QuestionUiAction {
        public static final ClearAnswer INSTANCE = new ClearAnswer();

        private ClearAnswer() {
        }

    }
}
