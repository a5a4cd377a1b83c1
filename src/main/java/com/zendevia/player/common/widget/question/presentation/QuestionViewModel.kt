/*
 * Runs a question-and-answer widget as a small state machine held in one StateFlow. The states are
 * NoInteraction, Inactive, Answering, Sending and Sent, and each is mapped to a QuestionUiState
 * for display. Question and Reset events from observeQuestionUseCase set or clear the question.
 * User callbacks move the state between Inactive and Answering. onSendClicked moves Answering to
 * Sending and launches the send, whose result moves the state to Sent and later back to
 * NoInteraction, or resets it. One-shot ClearAnswer and HideKeyboard actions go out through a
 * separate SharedFlow.
 */
package com.zendevia.player.common.widget.question.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class QuestionViewModel(
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
) : ViewModel() {
    companion object {
        /**
         * Example: a successful send shows Sent for 3000 ms before it is cleared.
         */
        const val SENT_DELAY_TIME_MILLIS = 3_000L
    }

    /**
     * This is the single source of truth for the widget. The send path replaces it with
     * compareAndSet, which matches states by data-class equality rather than identity.
     */
    private val state: MutableStateFlow<State> = MutableStateFlow(State.NoInteraction)

    /**
     * Eager sharing keeps uiState populated from construction onward. The initial
     * QuestionUiState() equals the mapping of NoInteraction, so no different first value is shown.
     */
    private val _uiState: StateFlow<QuestionUiState> = state
        .map { it.toQuestionUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = QuestionUiState(),
        )
    val uiState: StateFlow<QuestionUiState> get() = _uiState

    /**
     * The flow has no replay and no buffer, so an action emitted while nothing collects uiAction
     * is dropped.
     */
    private val _uiAction: MutableSharedFlow<QuestionUiAction> = MutableSharedFlow()
    val uiAction: SharedFlow<QuestionUiAction> get() = _uiAction

    init {
        // Collection lasts as long as viewModelScope. Events that are neither Question nor Reset
        // are ignored.
        viewModelScope.launch {
            observeQuestionUseCase().collect { event ->
                if (event is QuestionEvent.Question) {
                    handle(question = event)
                } else if (event is QuestionEvent.Reset) {
                    handle(reset = event)
                }
            }
        }
    }

    private fun handle(question: QuestionEvent.Question) {
        // A Pinned question always starts Inactive with an empty answer. This discards any typed
        // text and any Sending or Sent state already in place.
        if (question is QuestionEvent.Question.Pinned) {
            state.value = State.HasInteraction.Inactive(
                question = question.question,
                answer = "",
            )
        } else if (question is QuestionEvent.Question.UnPinned) {
            resetStates()
        }
    }

    /**
     * The answering argument is the Answering state captured just before onSendClicked swapped it
     * for Sending.
     */
    private suspend fun sendQuestionAnswer(answering: State.HasInteraction.Active.Answering) {
        val result = sendQuestionAnswerUseCase(
            answering.question.id,
            answering.answer,
        )

        // Success and AlreadyAnswered are matched by equality, while Failed is matched by type. A
        // result that fits none of these branches leaves the state unchanged.
        if (result == SendQuestionAnswerUseCase.Result.Success) {
            val sent = State.HasInteraction.Active.Sent(
                question = answering.question,
                answer = answering.answer,
            )
            // Sending is rebuilt from the same fields so that equality matches the value
            // onSendClicked stored. If an event or a callback replaced that state meanwhile, both
            // compareAndSet calls fail and the result is ignored.
            val sending = State.HasInteraction.Active.Sending(
                question = answering.question,
                answer = answering.answer,
            )
            // The send is launched inside the swap to Sending and can finish before it lands.
            if (!state.compareAndSet(sending, sent) && !state.compareAndSet(answering, sent)) return
            // The Sent confirmation stays visible for SENT_DELAY_TIME_MILLIS (3 s) and is then
            // cleared back to NoInteraction unless a newer state has replaced it.
            delay(SENT_DELAY_TIME_MILLIS)
            // Example: a Pinned event arriving during the wait leaves the state Inactive, so this
            // check fails and the new question is kept.
            if (state.value == sent) resetStates()
        } else if (result == SendQuestionAnswerUseCase.Result.AlreadyAnswered ||
            result is SendQuestionAnswerUseCase.Result.Failed
        ) {
            // AlreadyAnswered and Failed both discard the answer and leave no retry state.
            resetStates()
        }
    }

    private fun handle(reset: QuestionEvent.Reset) {
        // A Reset that carries a pinned question is replayed as that question event. A Reset with
        // null clears everything.
        val pinnedQuestion = reset.pinnedQuestion
        if (pinnedQuestion != null) {
            handle(question = pinnedQuestion)
        } else {
            resetStates()
        }
    }

    private fun resetStates() {
        // Every reset emits ClearAnswer followed by HideKeyboard, in that order, from one
        // coroutine.
        state.value = State.NoInteraction
        sendUiAction(QuestionUiAction.ClearAnswer, QuestionUiAction.HideKeyboard)
    }

    /**
     * The emission is launched so that non-suspending callers, including code inside state.update,
     * can send actions.
     */
    private fun sendUiAction(vararg actions: QuestionUiAction) {
        viewModelScope.launch {
            actions.forEach { _uiAction.emit(it) }
        }
    }

    fun onAnswerChanged(answer: String) {
        // The answer is trimmed before it is stored. Example: "  " becomes "", which marks the
        // answer invalid in the UI state.
        val newAnswer = answer.trim()
        // Edits are ignored while Sending or Sent, so the text being submitted cannot change
        // during the request.
        state.update { current ->
            when (current) {
                is State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                -> current

                is State.HasInteraction.Active.Answering -> current.copy(answer = newAnswer)
                is State.HasInteraction.Inactive -> current.copy(answer = newAnswer)
            }
        }
    }

    /**
     * Hiding the keyboard turns Answering into Inactive, and showing it turns Inactive into
     * Answering, with the answer kept in both cases.
     */
    fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        state.update { current ->
            when (current) {
                is State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                -> current

                is State.HasInteraction.Active.Answering -> {
                    if (isVisible.not()) {
                        State.HasInteraction.Inactive(
                            question = current.question,
                            answer = current.answer,
                        )
                    } else {
                        current
                    }
                }

                is State.HasInteraction.Inactive -> {
                    if (isVisible) {
                        State.HasInteraction.Active.Answering(
                            question = current.question,
                            answer = current.answer,
                        )
                    } else {
                        current
                    }
                }
            }
        }
    }

    /**
     * Only Answering can send, so repeated clicks while Sending or Sent do nothing.
     */
    fun onSendClicked() {
        state.update { current ->
            when (current) {
                is State.NoInteraction,
                is State.HasInteraction.Inactive,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                -> current

                is State.HasInteraction.Active.Answering -> {
                    // The launch captures this Answering value, which the send path also accepts
                    // as the prior state.
                    viewModelScope.launch {
                        sendQuestionAnswer(current)
                    }
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Active.Sending(
                        question = current.question,
                        answer = current.answer,
                    )
                }
            }
        }
    }

    /**
     * Returns true only when the touch turned Answering into Inactive and hid the keyboard. Every
     * other state leaves the state as it is and returns false.
     */
    fun onTouched(): Boolean {
        var doesUserTouchScreenWhenActive = false
        when (val current = state.value) {
            is State.NoInteraction,
            is State.HasInteraction.Inactive,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent,
            -> Unit

            is State.HasInteraction.Active.Answering -> {
                state.value = State.HasInteraction.Inactive(
                    question = current.question,
                    answer = current.answer,
                )
                sendUiAction(QuestionUiAction.HideKeyboard)
                doesUserTouchScreenWhenActive = true
            }
        }
        return doesUserTouchScreenWhenActive
    }

    /**
     * The HasInteraction states all carry the question and the current answer text. Only the
     * Active ones reflect an open or submitted answer.
     */
    sealed interface State {
        object NoInteraction : State

        sealed interface HasInteraction : State {
            val question: Interaction.Question
            val answer: String

            data class Inactive(
                override val question: Interaction.Question,
                override val answer: String,
            ) : HasInteraction

            sealed interface Active : HasInteraction {
                override val question: Interaction.Question
                override val answer: String

                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                ) : Active

                data class Sending(
                    override val question: Interaction.Question,
                    override val answer: String,
                ) : Active

                data class Sent(
                    override val question: Interaction.Question,
                    override val answer: String,
                ) : Active
            }
        }

        /**
         * Only emptiness is checked, because onAnswerChanged already trims whitespace.
         */
        private fun isValidAnswer(answer: String) = answer.isNotEmpty()

        /**
         * Only Answering derives a value from the answer text. Example: an empty answer passes
         * false as the fifth argument, and "Hi" passes true. Sending always passes false there.
         */
        fun toQuestionUiState(): QuestionUiState =
            when (this) {
                is State.NoInteraction -> {
                    QuestionUiState()
                }

                is State.HasInteraction.Inactive -> {
                    QuestionUiState(true, false, question.prompt)
                }

                is State.HasInteraction.Active.Answering -> {
                    QuestionUiState(true, true, question.prompt, true, isValidAnswer(answer))
                }

                is State.HasInteraction.Active.Sending -> {
                    QuestionUiState(true, false, question.prompt, true, false)
                }

                is State.HasInteraction.Active.Sent -> {
                    QuestionUiState(true, false, question.prompt, false, false, true)
                }
            }
    }
}
