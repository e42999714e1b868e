package com.garberen.android.api.messages

import com.google.gson.annotations.SerializedName

/**
 * A new thread to management: its subject and first message, and what it is about when it is
 * about something (a lease renewal offer: its id and type "LeaseRenewalOffer").
 */
data class NewMessageParams(
    @SerializedName("subject")
    val subject: String,
    @SerializedName("body")
    val body: String,
    @SerializedName("messagable_id")
    val messagableId: String?,
    @SerializedName("messagable_type")
    val messagableType: String?
)
