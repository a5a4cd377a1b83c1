package com.zendevia.utility

import java.util.Date

/**
 * Clock and date helpers of the SDK; the instance comes from TimeHelperFactory.
 */
interface TimeHelper {
    fun currentTime(): Long

    fun nextHourTime(): Long

    fun nextWeekTime(): Long

    fun tomorrowTime(): Long

    fun dayAfterTomorrowTime(): Long

    fun parseUTCDate(date: String): Date?

    fun millisToSecondsAndMicrosecondsPrecision(timeInMillis: Long): Double
}
