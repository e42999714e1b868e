package com.garberen.android.api.reservations;

import com.garberen.android.api.ApiRequest;

/**
 * Cancels one of the resident's reservations: DELETE reservations/{id}.
 */
public final class ReservationDeleteRequest extends ApiRequest {
    public ReservationDeleteRequest(String reservationId, RequestCallback handler) {
        super("reservations/" + reservationId, HttpMethod.DELETE, handler);
    }
}
