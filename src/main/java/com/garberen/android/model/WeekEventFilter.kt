package com.garberen.android.model

/**
 * Picks the events of one week of a weekly-view calendar.
 */
object WeekEventFilter {
    /** The events that start within the week, in the calendar's order. */
    fun eventsForWeek(events: List<Event>, week: EventCalendar.Week): List<Event> =
        events.filter { !it.startTime.before(week.startDate) && it.startTime.before(week.endDate) }
}
