/*
 * Gson fills this event from the calendar JSON through the SerializedName keys. Some Kotlin names
 * differ from their keys (featured_display → timeLocation, rsvped → reserved, mindbody →
 * isMindbody). noRsvpNeeded and requiresAgreement are nullable Booleans, so an absent value stays
 * apart from false.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One event of an event calendar, as the server sends it (display texts are made by the server).
 * `reserved` tells whether the signed-in resident has an RSVP for it.
 */
data class Event(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("start_time") val startTime: Date,
    @SerializedName("end_time") val endTime: Date,
    @SerializedName("date_display") val dateDisplay: String?,
    @SerializedName("time_display") val timeDisplay: String?,
    @SerializedName("featured_display") val timeLocation: String?,
    @SerializedName("spots_left") val spotsLeft: String?,
    @SerializedName("rsvped") val reserved: Boolean,
    @SerializedName("no_rsvp_needed") val noRsvpNeeded: Boolean?,
    @SerializedName("max_guests") val maxGuests: Int?,
    @SerializedName("guest_options") val guestOptions: List<GuestOption>,
    @SerializedName("guest_additional_text") val guestAdditionalText: String?,
    @SerializedName("requires_agreement") val requiresAgreement: Boolean?,
    @SerializedName("agreement_text") val agreementText: String?,
    @SerializedName("payment_required") val paymentRequired: Boolean,
    @SerializedName("payment_url") val paymentUrl: String?,
    @SerializedName("mindbody") val isMindbody: Boolean,
    @SerializedName("requires_purchase") val requiresPurchase: Boolean,
    @SerializedName("purchase_options") val purchaseOptions: List<PurchaseOption>,
    @SerializedName("purchase_description") val purchaseDescription: String?,
    @SerializedName("instructor") val instructor: String?,
    @SerializedName("disclaimer") val disclaimer: String?
) {
    // These read-only aliases only return a constructor property. Having no backing field, they
    // are neither read nor written by Gson, and they are not part of equals, hashCode or copy.
    val title: String get() = name
    // Same value as reserved, the rsvped key.
    val isRsvped: Boolean get() = reserved
    val isPaymentRequired: Boolean get() = paymentRequired
    // Same value as instructor; null when the event names no instructor.
    val instructorName: String? get() = instructor
}
