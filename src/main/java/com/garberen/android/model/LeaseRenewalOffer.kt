package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A lease renewal offer as GET lease_renewal_offers/{id} sends it: the terms offered, the options
 * the resident may pick instead, and the messages shown once it is accepted or an option chosen.
 */
data class LeaseRenewalOffer(
    @SerializedName("id")
    val id: String,
    @SerializedName("building_id")
    val buildingId: String,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("due_by")
    val dueBy: String?,
    /** "pending", "accepted" or "option_chosen". */
    @SerializedName("status")
    val status: String?,
    @SerializedName("options")
    val options: List<RenewalOption>,
    @SerializedName("accepted_message")
    val acceptedMessage: String?,
    @SerializedName("option_chosen_message")
    val optionChosenMessage: String?
) {
    data class RenewalOption(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("description")
        val description: String?,
        @SerializedName("chosen")
        val isChosen: Boolean
    )
}
