/*
 * Turns a fixed target instant into a countdown state that is recomputed once per second. A ticker
 * that never ends drives a map step. That step reads the clock through TimeHelper and compares the
 * target with time boundaries to pick one CountDownUiState case. stateIn keeps the latest result
 * in uiState for the life of viewModelScope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CountDownViewModel(
    internal val goalDateTime: Long,
    internal val timeHelper: TimeHelper,
    internal val localeProvider: LocaleProvider
) : ViewModel() {

    /**
     * Emits at once, then once every TIME_MILLIS; the loop ends only when the collecting scope is
     * cancelled.
     */
    private val tickerFlow: Flow<Unit> = flow {
        while (true) {
            emit(Unit)
            delay(TIME_MILLIS)
        }
    }

    /**
     * Eager sharing starts ticking immediately, and Passed is the value seen before the first tick
     * has been mapped.
     */
    val uiState: StateFlow<CountDownUiState> = tickerFlow
        .map {
            val currentMilliseconds = timeHelper.currentTime()
            val millisDiff = goalDateTime - currentMilliseconds
            // When exactly zero milliseconds remain, the target is not passed yet, so it falls
            // into the one-hour branch with min 0 and sec 0.
            if (millisDiff < 0) {
                CountDownUiState.Passed
            } else {
                val locale = localeProvider.locale
                when {
                    // Boundaries are tested from nearest to farthest, so the first true branch
                    // wins. For example, 90 minutes left gives millisDiff 5,400,000, which fails
                    // the one-hour test and yields hour 1, min 30, sec 0.
                    goalDateTime < timeHelper.nextHourTime() -> {
                        CountDownUiState.LessThan1Hour(
                            min = (millisDiff / 1000 / 60 % 60).toInt(),
                            sec = (millisDiff / 1000 % 60).toInt(),
                            locale = locale
                        )
                    }
                    goalDateTime < timeHelper.tomorrowTime() -> {
                        CountDownUiState.LessThan24Hours(
                            locale = locale,
                            hour = (millisDiff / 1000 / 60 / 60 % 24).toInt(),
                            min = (millisDiff / 1000 / 60 % 60).toInt(),
                            sec = (millisDiff / 1000 % 60).toInt()
                        )
                    }
                    goalDateTime < timeHelper.dayAfterTomorrowTime() -> {
                        CountDownUiState.LessThan48Hours(locale, goalDateTime)
                    }
                    goalDateTime < timeHelper.nextWeekTime() -> {
                        CountDownUiState.LessThan1Week(locale, goalDateTime)
                    }
                    else -> {
                        // Days are whole days with the rest truncated, so 10 days and 5 hours left
                        // gives 10.
                        CountDownUiState.MoreThan1Week(
                            days = (millisDiff / 1000 / 60 / 60 / 24).toInt(),
                            locale = locale,
                            goalDateTime = goalDateTime)
                    }
                }
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            CountDownUiState.Passed
        )

    companion object {
        // period of ticks
        private const val TIME_MILLIS = 1000L
    }
}
