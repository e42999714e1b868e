package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A building's event calendar: its events, shown as one list or, for a weekly-view calendar, page
 * by page per week. featuredEvent is the calendar's featured event, or else its next event
 * (hasFeatured tells which).
 */
data class EventCalendar(
    @SerializedName("id") val id: String,
    @SerializedName("events") val events: List<Event>,
    @SerializedName("weekly_view") val isWeeklyView: Boolean,
    @SerializedName("weeks") val weeks: List<Week>,
    @SerializedName("featured_event") val featuredEvent: Event?,
    @SerializedName("has_featured") val hasFeatured: Boolean?
) {
    val isWeekly: Boolean get() = isWeeklyView
    val isFeatured: Boolean? get() = hasFeatured

    /** One week of a weekly-view calendar: from startDate up to (not including) endDate. */
    data class Week(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("start_date") val startDate: Date,
        @SerializedName("end_date") val endDate: Date
    )
}
