/*
 * Drives a poll widget from a stream of poll events by keeping a private state (no interaction,
 * answering, sending, sent, tally) and exposing it as a UI state flow. Incoming events overwrite
 * the state outright. User actions change it only through compare-and-set retry loops, so they
 * never write over a state that an event has just set. An option click moves Answering to Sending
 * and launches the send, and the send's result then moves Sending to Sent or back to
 * NoInteraction. An ended poll shows a tally that collapses after a delay and, unless permanent,
 * is then dismissed.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase

import kotlin.NoWhenBranchMatchedException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class PollViewModel(
    private val isPermanent: Boolean,
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase
) : ViewModel() {

    companion object {
        /**
         * Wait before a tally collapses; each restart of the timer counts it from zero again.
         */
        const val COLLAPSE_DELAY_TIME_MILLIS = 3000L
        /**
         * Extra wait between collapsing a non-permanent tally and hiding it.
         */
        const val DISMISS_DELAY_TIME_MILLIS = 1000L
    }

    private val state: MutableStateFlow<State> = MutableStateFlow(State.NoInteraction)
    /**
     * Holds the one auto-collapse timer; starting a new one cancels the previous one.
     */
    private var collapseJob: Job? = null

    /**
     * Eager sharing starts mapping at construction; the initial value equals what NoInteraction
     * maps to.
     */
    val uiState: StateFlow<PollUiState> = state.map(State::toPollUiState)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = PollUiState()
        )

    init {
        // Collects for the whole life of viewModelScope, so events keep arriving until the view
        // model is cleared.
        viewModelScope.launch {
            observePollUseCase()
                .collect {
                    when (it) {
                        is PollEvent.Poll -> handle(it)
                        is PollEvent.Reset -> handle(it)
                        // The repository of a video starts without an event.
                        null -> Unit
                    }
                }
        }
    }

    /**
     * Assigns the state directly and may replace a Sending that is in flight; sendPollAnswer
     * checks for this before it writes.
     */
    private fun handle(poll: PollEvent.Poll) {
        when (poll) {
            is PollEvent.Poll.Launched -> {
                // A poll that already has a selected option opens as Sent with no selectedIndex,
                // so its selection comes from the option flags.
                if (!poll.poll.isAnswered()) {
                    state.value = State.HasInteraction.Answering(poll.poll)
                } else {
                    state.value = State.HasInteraction.Sent(poll.poll)
                }
            }

            is PollEvent.Poll.Ended -> {
                // A new Tally starts expanded because isCollapsed defaults to false.
                state.value = State.HasInteraction.Tally(poll.poll)
                startAutoCollapse()
            }
        }
    }

    private fun handle(resetEvent: PollEvent.Reset) {
        // A reset that carries a launched poll is handled like a launch; otherwise the widget is
        // cleared.
        resetEvent.launchedPoll?.let { handle(it) } ?: resetStates()
    }

    /**
     * current is the Answering snapshot taken before the swap to Sending, and selectedIndex must
     * be a valid index into its options, or the lookup throws. The result only takes effect if the
     * state is still Sending for the same poll id.
     */
    private suspend fun sendPollAnswer(current: State.HasInteraction.Answering, selectedIndex: Int) {
        val result = sendPollInteractionUseCase(current.poll.id, current.poll.options[selectedIndex].text)
        if (result is SendPollInteractionUseCase.Result.Success) {
            while (true) {
                val s = state.value
                when (s) {
                    State.NoInteraction,
                    is State.HasInteraction.Answering,
                    is State.HasInteraction.Sent,
                    is State.HasInteraction.Tally -> return
                    is State.HasInteraction.Sending -> {
                        if (s.poll.id != current.poll.id) return
                        // Marks only the chosen option as selected: with options A, B, C and
                        // selectedIndex 1, the flags become false, true, false.
                        val newState = State.HasInteraction.Sent(
                            poll = current.poll.copy(
                                options = current.poll.options.mapIndexed { index, pollOption ->
                                    pollOption.copy(isSelected = index == selectedIndex)
                                }
                            ),
                            selectedIndex = selectedIndex
                        )
                        // The send is launched only after the swap to Sending, so it finds that
                        // state here unless a newer event replaced it.
                        if (state.compareAndSet(s, newState)) {
                            break
                        }
                    }
                }
            }
        } else if (result is SendPollInteractionUseCase.Result.AlreadyAnswered ||
            result is SendPollInteractionUseCase.Result.Failed) {
            // AlreadyAnswered or Failed hides the widget; any other result leaves the state
            // unchanged. A single swap is enough here, because a failed swap means the state has
            // already moved on.
            val s = state.value
            if (s is State.HasInteraction.Sending && s.poll.id == current.poll.id) {
                state.compareAndSet(s, State.NoInteraction)
            }
        }
    }

    /**
     * Only an existing tally reacts. The timer is restarted before the swap, so a retried loop
     * restarts it again and cancels the job started just before.
     */
    fun onExpandRequested() {
        while (true) {
            val s = state.value
            when (s) {
                State.NoInteraction,
                is State.HasInteraction.Answering,
                is State.HasInteraction.Sending,
                is State.HasInteraction.Sent -> return
                is State.HasInteraction.Tally -> {
                    startAutoCollapse()
                    if (state.compareAndSet(s, s.copy(isCollapsed = false))) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Only Answering reacts, so clicks made while a send is pending or after it ends are ignored.
     */
    fun onPollOptionClicked(selectedIndex: Int) {
        while (true) {
            val s = state.value
            when (s) {
                State.NoInteraction,
                is State.HasInteraction.Sending,
                is State.HasInteraction.Sent,
                is State.HasInteraction.Tally -> return
                is State.HasInteraction.Answering -> {
                    // Launched only once the swap succeeds, so a retry of this loop starts no
                    // second send for the same poll.
                    if (state.compareAndSet(s, State.HasInteraction.Sending(s.poll, selectedIndex))) {
                        viewModelScope.launch { sendPollAnswer(s, selectedIndex) }
                        break
                    }
                }
            }
        }
    }

    /**
     * Toggles the collapse of a tally and restarts the timer, so a collapsed tally that is clicked
     * opens again for another full delay.
     */
    fun onPromptClicked() {
        while (true) {
            val s = state.value
            when (s) {
                State.NoInteraction,
                is State.HasInteraction.Answering,
                is State.HasInteraction.Sending,
                is State.HasInteraction.Sent -> return
                is State.HasInteraction.Tally -> {
                    startAutoCollapse()
                    if (state.compareAndSet(s, s.copy(isCollapsed = !s.isCollapsed))) {
                        break
                    }
                }
            }
        }
    }

    /**
     * A poll counts as answered as soon as any option is flagged as selected.
     */
    private fun Interaction.Poll.isAnswered(): Boolean {
        return options.any { it.isSelected }
    }

    private fun resetStates() {
        state.value = State.NoInteraction
    }

    // Collapses the tally after a delay and, unless permanent, dismisses it shortly afterwards.
    private fun startAutoCollapse() {
        // Cancelling first keeps later interactions from being undone by an older timer that would
        // otherwise fire early.
        collapseJob?.cancel()
        collapseJob = viewModelScope.launch {
            delay(COLLAPSE_DELAY_TIME_MILLIS)
            while (true) {
                val s = state.value
                when (s) {
                    State.NoInteraction, is State.HasInteraction.Answering,
                    is State.HasInteraction.Sending, is State.HasInteraction.Sent -> return@launch
                    is State.HasInteraction.Tally -> {
                        val collapsed = s.copy(isCollapsed = true)
                        if (state.compareAndSet(s, collapsed)) {
                            // Dismissal waits until the collapse itself has succeeded. Permanent
                            // tallies stay visible in collapsed form.
                            if (!isPermanent && state.value is State.HasInteraction.Tally) {
                                delay(DISMISS_DELAY_TIME_MILLIS)
                                // The swap compares against the exact collapsed value, so a tally
                                // that was replaced during the wait is not cleared.
                                state.compareAndSet(collapsed, State.NoInteraction)
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * HasInteraction states always carry the poll, which lets sendPollAnswer compare poll ids.
     */
    sealed interface State {
        object NoInteraction : State

        sealed interface HasInteraction : State {
            val poll: Interaction.Poll

            data class Answering(override val poll: Interaction.Poll) : HasInteraction
            /**
             * Keeps the chosen index so the option shows as selected before the send completes.
             */
            data class Sending(override val poll: Interaction.Poll, val selectedIndex: Int) : HasInteraction
            /**
             * selectedIndex is null when Sent comes from a launch event, not from a local answer.
             */
            data class Sent(override val poll: Interaction.Poll, val selectedIndex: Int? = null) : HasInteraction
            data class Tally(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false
            ) : HasInteraction
        }

        /**
         * Only Tally sets isTally and total and hides the prompt. Only Sending overrides the
         * option selection, and the other states use the options' own flags.
         */
        fun toPollUiState(): PollUiState {
            return when {
                this == NoInteraction -> PollUiState()
                this is HasInteraction.Answering -> PollUiState(
                    isVisible = true,
                    isTally = false,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(),
                    total = 0,
                    isCollapsed = false
                )

                this is HasInteraction.Sending -> PollUiState(
                    isVisible = true,
                    isTally = false,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(selectedIndex = selectedIndex),
                    total = 0,
                    isCollapsed = false
                )

                this is HasInteraction.Sent -> PollUiState(
                    isVisible = true,
                    isTally = false,
                    prompt = poll.prompt,
                    options = poll.options.toPollOptionUiStates(),
                    total = 0,
                    isCollapsed = false
                )

                this is HasInteraction.Tally -> PollUiState(
                    isVisible = true,
                    isTally = true,
                    prompt = null,
                    options = poll.options.toPollOptionUiStates(),
                    total = poll.total,
                    isCollapsed = isCollapsed
                )

                else -> throw NoWhenBranchMatchedException()
            }
        }

        private fun List<Interaction.Poll.PollOption>.toPollOptionUiStates(
            selectedIndex: Int? = null
        ): List<PollOptionUiState> {
            // With a selectedIndex, exactly that index is selected: index 2 of four options gives
            // false, false, true, false.
            return mapIndexed { index, option ->
                PollOptionUiState(
                    text = option.text,
                    isSelected = if (selectedIndex == null) option.isSelected else selectedIndex == index,
                    tally = option.tally
                )
            }
        }
    }
}
