package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The open lease-renewal offer that the home screen's card points to (the full offer is
 * LeaseRenewalOffer, fetched by id).
 */
data class LeaseRenewalOfferCardData(
    @SerializedName("id")
    val offerId: String,
    @SerializedName("due_by")
    val dueBy: String
)
