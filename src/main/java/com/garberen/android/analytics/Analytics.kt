package com.garberen.android.analytics

import com.garberen.android.model.Event
import com.garberen.android.util.Logger

/**
 * What residents do with events. No analytics service is wired in: each action is logged.
 */
object Analytics {
    @JvmStatic
    fun trackEventViewed(eventId: String) {
        Logger.log("Event viewed", "debug", mapOf("event_id" to eventId))
    }

    @JvmStatic
    fun trackEventAddedToCalendar(event: Event) {
        Logger.log("Event added to calendar", "debug", mapOf("event_id" to event.id, "event_name" to event.name))
    }
}
