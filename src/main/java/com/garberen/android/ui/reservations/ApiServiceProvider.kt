/*
 * Supplies ReservationApi.instance as a function, usable as a lazy initializer.
 */
package com.garberen.android.ui.reservations

import com.garberen.android.api.reservations.ReservationApi

internal object ApiServiceProvider : () -> ReservationApi {
    override fun invoke(): ReservationApi = ReservationApi.instance

}
