package com.garberen.android.model

import com.garberen.android.model.messagable.CommunityPost
import com.garberen.android.model.messagable.DocumentMessagable
import com.garberen.android.model.messagable.Messagable
import com.garberen.android.model.messagable.BuildingTileMessagable
import com.garberen.android.model.messagable.DealMessagable
import com.garberen.android.model.messagable.EventMessagable
import com.garberen.android.model.messagable.MaintenanceRequestMessagable
import com.garberen.android.model.messagable.SurveyMessagable
import com.garberen.android.util.GsonUtil
import org.json.JSONObject
import java.io.Serializable
import java.util.Date

/**
 * A conversation between the resident and management (or, on the bulletin board, another
 * resident), optionally about a messagable. A thread without an id is one that doesn't exist yet:
 * its first message creates it through the messagable's own endpoint.
 */
class MessageThread private constructor(
    val id: String?,
    val subject: String?,
    val messagableType: String?,
    val messagable: Messagable?,
    val messages: List<Message>,
    val canReply: Boolean,
    var isRead: Boolean,
    val createdAt: Date,
    val name: String?,
    val avatarUrl: String?,
    val latestMessage: String?
) : Serializable {

    /** Set on a thread made in the app that the server hasn't seen yet. */
    var isNew: Boolean = false

    val hasUnreadMessages: Boolean
        get() = !isRead

    /** A thread from the API; "shallow" lists carry no messages. */
    constructor(json: JSONObject) : this(
        id = json.getString("id"),
        subject = json.optStringOrNull("subject"),
        messagableType = json.optStringOrNull("messagable_type"),
        messagable = json.optJSONObject("messagable")?.let { parseMessagable(json.optStringOrNull("messagable_type"), it) },
        messages = json.optJSONArray("messages")?.let { array -> (0 until array.length()).map { Message(array.getJSONObject(it)) } }
            ?: emptyList(),
        canReply = json.optBoolean("can_reply"),
        isRead = json.optBoolean("is_read", true),
        createdAt = Message.parseDate(json, "created_at"),
        name = json.optStringOrNull("name"),
        avatarUrl = json.optStringOrNull("avatar_url"),
        latestMessage = json.optStringOrNull("latest_message")
    )

    /** A new conversation about a messagable, started by the resident's first message. */
    constructor(messagable: Messagable) : this(
        null, null, messagable.messagableType, messagable, emptyList(), true, true, Date(), null, null, null
    )

    companion object {
        private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

        private fun parseMessagable(type: String?, json: JSONObject): Messagable? {
            val gson = GsonUtil.getGson()
            return when (type ?: json.optStringOrNull("messagable_type")) {
                "CommunityPost" -> CommunityPost(json)
                "Document" -> DocumentMessagable(json)
                "Event" -> gson.fromJson(json.toString(), EventMessagable::class.java)
                "MaintenanceRequest" -> gson.fromJson(json.toString(), MaintenanceRequestMessagable::class.java)
                "Deal" -> gson.fromJson(json.toString(), DealMessagable::class.java)
                "BuildingTile" -> gson.fromJson(json.toString(), BuildingTileMessagable::class.java)
                "Survey" -> gson.fromJson(json.toString(), SurveyMessagable::class.java)
                else -> null
            }
        }
    }
}
