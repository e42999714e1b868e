package com.garberen.android.api.events

import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiResponse
import com.garberen.android.model.EventCalendar
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Event calendars and the resident's RSVPs.
 */
interface EventsApi {

    @GET("event_calendars/{id}")
    fun calendar(@Path("id") eventCalendarId: String): Call<EventCalendarResponse>

    /** RSVPs for an event, with the chosen guest option and, for a paid event, purchase option. */
    @FormUrlEncoded
    @POST("events/{id}/rsvp")
    fun reserve(
        @Path("id") eventId: String,
        @Field("guest_option_id") guestOptionId: String?,
        @Field("purchase_option_id") purchaseOptionId: String?
    ): Call<ApiResponse>

    /** Cancels the RSVP from the event's page. */
    @POST("events/{id}/cancel_rsvp")
    fun cancel(@Path("id") eventId: String): Call<ApiResponse>

    /** Removes the RSVP from the home screen's card. */
    @DELETE("events/{id}/rsvp")
    fun deleteRsvp(@Path("id") eventId: String): Call<ApiResponse>

    class EventCalendarResponse(@SerializedName("event_calendar") val calendar: EventCalendar?)

    companion object {
        fun create(): EventsApi = ApiClient.getRetrofit().create(EventsApi::class.java)
    }
}
