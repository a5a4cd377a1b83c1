/*
 * Describes what a livestream countdown shows for a given remaining time: Passed, split minute or
 * hour fields below a day, and the goal timestamp for longer ranges, plus a day count beyond a
 * week, with each bucket keeping the locale for formatting.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import java.util.Locale

internal sealed interface CountDownUiState {
    object Passed : CountDownUiState
    data class LessThan1Hour(
        val locale: Locale,
        val min: Int,
        val sec: Int,
    ) : CountDownUiState

    data class LessThan24Hours(
        val locale: Locale,
        val hour: Int,
        val min: Int,
        val sec: Int,
    ) : CountDownUiState

    data class LessThan48Hours(
        val locale: Locale,
        val goalDateTime: Long,
    ) : CountDownUiState

    data class LessThan1Week(
        val locale: Locale,
        val goalDateTime: Long,
    ) : CountDownUiState

    data class MoreThan1Week(
        val locale: Locale,
        val days: Int,
        val goalDateTime: Long,
    ) : CountDownUiState
}
