package com.garberen.android.api.leaserenewal

import com.garberen.android.api.ApiResponse
import retrofit2.Call

/** Accepts the offer as offered. */
fun LeaseRenewalApi.acceptLeaseRenewalOffer(buildingId: String, leaseRenewalOfferId: String): Call<ApiResponse> =
    selectLeaseRenewalOffer(leaseRenewalOfferId, LeaseRenewalOfferSelection(buildingId, null))

/** Chooses one of the offer's options. */
fun LeaseRenewalApi.chooseLeaseRenewalOption(buildingId: String, leaseRenewalOfferId: String, optionId: String): Call<ApiResponse> =
    selectLeaseRenewalOffer(leaseRenewalOfferId, LeaseRenewalOfferSelection(buildingId, optionId))
