package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of a list tile. The type says what a tap does: "html", "web", "attachment", or nothing
 * for "inline" and "basic".
 */
data class TileItem(
    @SerializedName("type")
    val type: String = "basic",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("content")
    val content: String = "",
    @SerializedName("attachment_url")
    val attachmentUrl: String = ""
) : Serializable
