/*
 * Converts current over max into a whole percent, truncating: 199 of 400 gives 49.
 */
package com.zendevia.player.player.util

import com.zendevia.player.common.Progress

internal object PercentCalculator {
    fun calculatePercentage(progress: Progress): Int =
        (progress.current.toFloat() / progress.max.toFloat() * FULL_PERCENT_VALUE).toInt()

    private const val FULL_PERCENT_VALUE = 100
}
