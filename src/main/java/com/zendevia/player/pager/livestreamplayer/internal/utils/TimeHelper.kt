/*
 * Supplies wall-clock readings, future boundaries relative to now, UTC timestamp parsing and a
 * seconds conversion for the utility TimeHelper contract. Each boundary method builds a fresh
 * Calendar from the current moment and adds hours or days to it, so the boundaries move forward
 * with every call.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong

internal class TimeHelper : com.zendevia.utility.TimeHelper {

    companion object {
        const val HOURS_IN_DAY = 24
        const val SECONDS_IN_MINUTE = 60
        const val MINUTES_IN_HOUR = 60
        const val MILLIS_IN_SECOND = 1000
        const val DAYS_IN_WEEK = 7
        private const val DEFAULT_TIME_ZONE = "UTC"

        private const val NOW_LOCALE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"
        private const val MAX_NUMBER_OF_DECIMALS = 1_000_000.0
    }

    override fun currentTime(): Long {
        return Calendar.getInstance().time.time
    }

    override fun nextHourTime(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        return calendar.time.time
    }

    override fun nextWeekTime(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 7)
        return calendar.timeInMillis
    }

    override fun tomorrowTime(): Long {
        val calendar = Calendar.getInstance()
        // Adding calendar days keeps the local wall-clock time, so across a daylight-saving change
        // one added day can span 23 or 25 hours; the same holds for the two- and seven-day
        // boundaries.
        calendar.add(Calendar.DATE, 1)
        return calendar.timeInMillis
    }

    override fun dayAfterTomorrowTime(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 2)
        return calendar.timeInMillis
    }

    override fun parseUTCDate(date: String): Date? {
        // The quoted 'Z' is matched as a literal letter, so the zone comes only from the UTC
        // setting below.
        val simpleDateFormat: DateFormat = SimpleDateFormat(NOW_LOCALE_TIME_PATTERN, Locale.US)
        val timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)
        simpleDateFormat.timeZone = timeZone
        return try {
            return simpleDateFormat.parse(date)
        } catch (e: ParseException) {
            // Text whose start does not match the pattern yields null instead of an exception.
            null
        }
    }

    override fun millisToSecondsAndMicrosecondsPrecision(timeInMillis: Long): Double {
        val seconds = toSeconds(timeInMillis)
        // Rounds to six decimal places: for example, 1234 ms becomes 1.234, which is multiplied to
        // 1234000.0, rounded, and divided back to 1.234.
        return (seconds * MAX_NUMBER_OF_DECIMALS).roundToLong() / MAX_NUMBER_OF_DECIMALS
    }

    private fun toSeconds(duration: Long): Double {
        return duration / 1000.0
    }
}
