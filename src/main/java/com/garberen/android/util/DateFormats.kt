package com.garberen.android.util

import androidx.core.text.HtmlCompat
import com.garberen.android.Application
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Reading the API's date strings and writing dates the way the cards show them.
 */
object DateFormats {
    /** The forms the API writes a date-time in, tried in turn. */
    private val SERVER_PATTERNS = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd"
    )

    /** The date the string holds, or null when it holds none. */
    @JvmStatic
    fun parseCalendar(value: String?): Calendar? {
        if (value.isNullOrBlank()) return null
        for (pattern in SERVER_PATTERNS) {
            try {
                val date = SimpleDateFormat(pattern, Locale.US).parse(value) ?: continue
                return Calendar.getInstance().apply { time = date }
            } catch (e: ParseException) {
                // try the next form
            } catch (e: IllegalArgumentException) {
                // try the next form
            }
        }
        return null
    }

    private fun format(pattern: String, calendar: Calendar): String =
        SimpleDateFormat(pattern, Locale.US).format(calendar.time)

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /** "Today at 3:00 PM", "Tomorrow at 3:00 PM", else "Mon, Jan 5 at 3:00 PM". */
    @JvmStatic
    fun formatSmart(calendar: Calendar?): String {
        if (calendar == null) return ""
        val today = Calendar.getInstance()
        val tomorrow = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        val day = when {
            sameDay(calendar, today) -> "Today"
            sameDay(calendar, tomorrow) -> "Tomorrow"
            else -> format("EEE, MMM d", calendar)
        }
        return "$day at ${format("h:mm a", calendar)}"
    }

    /** "Jan 5 - Jan 8". */
    @JvmStatic
    fun formatRange(start: Calendar?, end: Calendar?): String {
        if (start == null || end == null) return formatSmart(start ?: end)
        return "${format("MMM d", start)} - ${format("MMM d", end)}"
    }

    @JvmStatic
    fun formatCheckedIn(calendar: Calendar?): String = "Checked in ${formatSmart(calendar)}"

    @JvmStatic
    fun formatCheckedOut(calendar: Calendar?): String = "Checked out ${formatSmart(calendar)}"

    /** Whole days from the server-format date to now; negative for a date still to come. */
    @JvmStatic
    fun daysSince(date: String?): Long? {
        if (date == null) return null
        val parsed = try {
            Application.getDateFormat().parse(date)
        } catch (e: ParseException) {
            parseCalendar(date)?.time
        } ?: return null
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - parsed.time)
    }

    /** The HTML as styled text, without the blank lines that trail its last paragraph. */
    @JvmStatic
    fun fromHtmlTrimmed(html: String?): CharSequence =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).trimEnd()
}
