package com.garberen.android.api.leaserenewal

import com.google.gson.annotations.SerializedName

/**
 * What the resident did with an offer: accepted it as offered (no option) or chose one of its
 * options.
 */
data class LeaseRenewalOfferSelection(
    @SerializedName("building_id")
    val buildingId: String,
    @SerializedName("lease_renewal_option_id")
    val optionId: String?
)
