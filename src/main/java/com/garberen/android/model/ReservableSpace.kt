package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A space residents can book (GET reservable_spaces): by the hour, or by the night when
 * [isOvernight], optionally paid through one of its purchase options.
 */
data class ReservableSpace(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("overnight") val isOvernight: Boolean = false,
    @SerializedName("maximum_reservation_time_hours") val maximumReservationTimeHours: Double? = null,
    @SerializedName("requires_contacting_staff") val contactStaff: Boolean = false,
    @SerializedName("billable") val isBillable: Boolean = false,
    @SerializedName("virtual_appointment") val isVirtualAppointment: Boolean = false,
    @SerializedName("available_before_move_in") val isAvailableBeforeMoveIn: Boolean = false,
    @SerializedName("is_paid") val isPaid: Boolean = false,
    @SerializedName("purchase_options") val purchaseOptions: List<PurchaseOption> = emptyList(),
    @SerializedName("max_nights") val maxNights: Int = 1,
    @SerializedName("restricted_start") val isRestrictedStart: Boolean = false,
    @SerializedName("checkin_hour") val checkinHour: String? = null,
    @SerializedName("checkout_hour") val checkoutHour: String? = null
) : Serializable {

    val hasPurchaseOptions: Boolean
        get() = purchaseOptions.isNotEmpty()

    /** Booked by calling the staff rather than in the app. */
    fun requiresContactingStaff(): Boolean = contactStaff

    /** A billable space's $ icon is explained by the list's footer. */
    fun requiresFooter(): Boolean = isBillable
}
