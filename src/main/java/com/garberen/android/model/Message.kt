package com.garberen.android.model

import com.garberen.android.Application
import org.json.JSONObject
import java.io.Serializable
import java.text.ParseException
import java.util.Date

/**
 * One message of a thread, as the API writes it: its text, when it was sent, by whom, and whether
 * the signed-in resident sent it.
 */
class Message(json: JSONObject) : Serializable {
    val id: String? = if (json.isNull("id")) null else json.optString("id")
    val body: String = json.optString("body")
    val senderName: String? = if (json.isNull("sender_name")) null else json.optString("sender_name")
    val isFromMe: Boolean = json.optBoolean("is_from_me")
    val createdAt: Date = parseDate(json, "created_at")

    companion object {
        /** A missing or unreadable time counts as now. */
        internal fun parseDate(json: JSONObject, key: String): Date {
            if (json.isNull(key)) return Date()
            return try {
                Application.getDateFormat().parse(json.getString(key)) ?: Date()
            } catch (e: ParseException) {
                Date()
            }
        }
    }
}
