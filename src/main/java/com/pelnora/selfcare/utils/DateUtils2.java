/*
 * Formats today's date, and the date sixty days earlier, as dd/MM/yyyy in Locale.US using the
 * device's default time zone.
 */
package com.pelnora.selfcare.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DateUtils2 {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final String getTodayDate() {
            Calendar todayCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            return sdf.format(todayCalendar.getTime());
        }

        public final String getDateSixtyDaysAgo() {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add moves the month and year back as needed, so the result is always a
            // valid date.
            calendar.add(Calendar.DAY_OF_MONTH, -60);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            return sdf.format(calendar.getTime());
        }
    }
}
