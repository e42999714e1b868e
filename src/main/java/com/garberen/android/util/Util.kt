package com.garberen.android.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date helpers of the models and cards.
 */
object Util {
    /** The calendar of an API date-time string; now when the string holds none. */
    @JvmStatic
    fun parseCalendarFromDateString(value: String?): Calendar =
        DateFormats.parseCalendar(value) ?: Calendar.getInstance()

    /** "Jan 5, 2024 3:00 PM". */
    @JvmStatic
    fun formatDate(calendar: Calendar): String =
        SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(calendar.time)

    /** How a community post shows when it was written: "Jan 5 at 3:00 PM". */
    @JvmStatic
    fun getPostDateFormat(): SimpleDateFormat = SimpleDateFormat("MMM d 'at' h:mm a", Locale.US)

    /** How the My Unit cards show a time. */
    @JvmStatic
    fun calendarToMyUnitTime(calendar: Calendar?): String = DateFormats.formatSmart(calendar)
}
