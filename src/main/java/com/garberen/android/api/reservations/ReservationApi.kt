/*
 * Reservation endpoints together with the request and response shapes they use: reservable spaces
 * and rentables are fetched with suspend calls, and an overnight reservation is posted wrapped
 * under a "reservation" key.
 */
package com.garberen.android.api.reservations

import com.google.gson.annotations.SerializedName
import com.garberen.android.api.ApiClient
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.Date

interface ReservationApi {
    companion object {
        fun create(): ReservationApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(ReservationApi::class.java)
            return apiService
        }

        /**
         * Each read calls create() again, so it yields a fresh proxy rather than a cached one.
         */
        val instance: ReservationApi get() = create()
    }

    data class OvernightReservationRequest(@SerializedName("reservation") val overnightReservation: OvernightReservation)
    /**
     * purchaseOptionId may be null, and the Date values are written in whatever format the
     * converter from ApiClient uses.
     */
    data class OvernightReservation(@SerializedName("reservable_space_id") val reservableSpaceId: String, @SerializedName("dates") val dates: List<Date>, @SerializedName("purchase_option_id") val purchaseOptionId: String?)

    @GET("reservable_spaces")
    suspend fun listReservableSpaces(): Response<ReservableSpacesResponse>

    /**
     * Returns an unstarted Call with the raw ResponseBody, leaving parsing to the caller.
     */
    @POST("reservations/create_overnight")
    fun createOvernightReservation(@Body overnightReservationRequest: OvernightReservationRequest): Call<ResponseBody>

    @GET("rentables")
    suspend fun listRentables(): Response<RentablesResponse>

    /**
     * The list is nullable, so a response that lacks the key leaves it null rather than empty.
     */
    data class ReservableSpacesResponse(
        @SerializedName("reservable_spaces")
        var reservableSpaces: List<ReservableSpace>?
    )

    data class RentablesResponse(
        @SerializedName("rentables")
        var rentables: List<Rentable>?
    )
}
