package com.garberen.android.model

import com.garberen.android.util.DateFormats
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A resident's move-in report, as the API sends it: rooms made of items, each item with an
 * issue flag, an issue text and photos.
 */
data class MoveInReport(
    @SerializedName("id")
    val id: String,
    @SerializedName("due_date")
    val dueDateText: String? = null,
    @SerializedName("started")
    val isStarted: Boolean = false,
    @SerializedName("completed")
    val isCompleted: Boolean = false,
    @SerializedName("rooms")
    val rooms: List<Room> = emptyList()
) {
    /** The due date; a report without one is due now. */
    val dueDate: Date
        get() = DateFormats.parseCalendar(dueDateText)?.time ?: Date()

    /** Whole days until the due date, counting a started day; 0 once it has passed. */
    val daysLeft: Int
        get() {
            val millis = dueDate.time - System.currentTimeMillis()
            return if (millis <= 0) 0 else (TimeUnit.MILLISECONDS.toDays(millis - 1) + 1).toInt()
        }

    data class Room(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("note")
        val note: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("footer")
        val footer: String?,
        @SerializedName("instructions")
        val instructions: String?,
        @SerializedName("skippable")
        val isSkippable: Boolean,
        /** "pending", "saved", "completed" or "skipped". */
        @SerializedName("status")
        val status: String?,
        @SerializedName("move_in_report_items")
        val groups: List<Group>
    )

    /** One thing to inspect in a room (a wall, a window …). */
    data class Group(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("has_issue")
        val hasIssue: Boolean,
        @SerializedName("issue_text")
        val issueText: String?,
        @SerializedName("attachments")
        val items: List<Item>
    )

    /** A photo of an item. */
    data class Item(
        @SerializedName("id")
        val photoId: String,
        @SerializedName("url")
        val photoUrl: String
    )
}
