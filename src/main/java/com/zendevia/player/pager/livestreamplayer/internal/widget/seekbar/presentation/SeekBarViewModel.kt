/*
 * Holds seek-bar state by combining player progress with user drags, and turns the end of a drag
 * into a one-off SeekTo action. Player updates fill every UiState field but are dropped while
 * touchLock is set. Drag updates change only progress and its time label. Starting tracking sets
 * the lock, and stopping tracking clears it and emits SeekTo with the final position. progressTime
 * turns millisecond values into mm:ss or h:mm:ss labels.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation

import androidx.lifecycle.ViewModel

import com.zendevia.player.common.Progress
import com.zendevia.utility.SingleEventFlow

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import java.util.concurrent.TimeUnit

internal class SeekBarViewModel : ViewModel() {
    interface UiAction {
        data class SeekTo(val progress: Int) : UiAction
    }

    data class UiState(
        val progress: Int = 0,
        val secondaryProgress: Int = 0,
        val progressMax: Int = 0,
        val progressTime: String = progressTime(0L),
        val progressMaxTime: String = progressTime(0L)
    )

    private val _uiActionsFlow: MutableSharedFlow<UiAction> = SingleEventFlow()
    val uiActionsFlow: SharedFlow<UiAction> get() = _uiActionsFlow

    private val _uiStatesFlow = MutableStateFlow(UiState())
    val uiStatesFlow: StateFlow<UiState> get() = _uiStatesFlow

    // Set while the user drags the seek bar so player updates don't override the thumb position
    private var touchLock = false

    fun onProgressChangedByPlayer(playerProgress: Progress) {
        if (touchLock) return

        _uiStatesFlow.update {
            it.copy(
                progress = playerProgress.current.toInt(),
                secondaryProgress = playerProgress.buffer.toInt(),
                progressMax = playerProgress.max.toInt(),
                progressTime = progressTime(playerProgress.current),
                progressMaxTime = progressTime(playerProgress.max)
            )
        }
    }

    fun onProgressChangedByUser(progress: Int) {
        _uiStatesFlow.update {
            it.copy(
                progress = progress,
                progressTime = progressTime(progress.toLong())
            )
        }
    }

    fun onTrackingStarted() {
        touchLock = true
    }

    fun onTrackingStopped(progress: Int) {
        touchLock = false
        // The lock is cleared before the emit, so player updates can apply again as soon as the
        // seek is requested.
        _uiActionsFlow.tryEmit(UiAction.SeekTo(progress))
    }

    companion object {
        private const val TIME_FORMAT = "%1\$02d:%2\$02d"
        private const val TIME_FORMAT_WITH_HOUR = "%1\$d:%2\$02d:%3\$02d"

        private fun formatTimer(hours: Long, minutes: Long, seconds: Long): String {
            // Hours are not padded, while minutes and seconds use two digits, for example 1:02:05.
            return if (hours > 0L) {
                String.format(TIME_FORMAT_WITH_HOUR, hours, minutes, seconds)
            } else {
                String.format(TIME_FORMAT, minutes, seconds)
            }
        }

        /**
         * Splits the milliseconds into whole hours, minutes and seconds. For example, 3,725,000 ms
         * gives 1 hour, 62 - 60 = 2 minutes and 3725 - 120 - 3600 = 5 seconds, which is "1:02:05".
         * 65,000 ms gives "01:05".
         */
        private fun progressTime(millis: Long): String {
            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                    TimeUnit.HOURS.toMinutes(hours)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(minutes) -
                    TimeUnit.HOURS.toSeconds(hours)
            return formatTimer(hours = hours, minutes = minutes, seconds = seconds)
        }
    }
}
