package com.garberen.android.util

import java.util.Calendar

fun Calendar.sameDayAs(other: Calendar): Boolean =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

/** Each day from this one up to, but not including, the end's day. */
fun Calendar.exclusiveRangeTo(end: Calendar): List<Calendar> {
    val days = mutableListOf<Calendar>()
    val day = clone() as Calendar
    while (day.before(end) && !day.sameDayAs(end)) {
        days += day.clone() as Calendar
        day.add(Calendar.DAY_OF_YEAR, 1)
    }
    return days
}

/** Each day from this one up to and including the end's day. */
fun Calendar.inclusiveRangeTo(end: Calendar): List<Calendar> =
    if (before(end) || sameDayAs(end)) exclusiveRangeTo(end) + (end.clone() as Calendar) else emptyList()
