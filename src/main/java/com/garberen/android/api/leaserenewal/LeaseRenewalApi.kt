/*
 * Describes lease renewal offer calls for Retrofit: one fetches an offer by id, the other posts
 * the chosen option for that offer, and Factory.createApi builds the implementation from
 * ApiClient's Retrofit.
 */
package com.garberen.android.api.leaserenewal

import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiResponse
import com.garberen.android.model.LeaseRenewalOffer
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LeaseRenewalApi {

    @GET("lease_renewal_offers/{id}")
    fun getLeaseRenewalOffer(@Path("id") id: String): Call<LeaseRenewalOffer>

    /**
     * The offer id travels in the URL path while the selection is serialized as the request body.
     */
    @POST("lease_renewal_offers/{id}/select")
    fun selectLeaseRenewalOffer(
        @Path("id") leaseRenewalOfferId: String,
        @Body selection: LeaseRenewalOfferSelection
    ): Call<ApiResponse>

    companion object Factory {

        fun createApi(): LeaseRenewalApi {
            return ApiClient.getRetrofit().create(LeaseRenewalApi::class.java)
        }

    }

}
