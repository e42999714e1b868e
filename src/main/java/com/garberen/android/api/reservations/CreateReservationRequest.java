/*
 * Builds a POST to "reservations.json" whose params hold a "reservation" object with the space id,
 * start, end and purchase option id. Creator.create wraps the caller's lambdas in a
 * CreateReservationCallback, builds the request and calls execute at once. Companion is the one
 * static Creator. Checked exceptions from building the JSON are rethrown undeclared, so the
 * constructor declares none.
 */
package com.garberen.android.api.reservations;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.model.PurchaseOption;
import com.garberen.android.model.Reservation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * This class preps and executes the API request.
 */
public final class CreateReservationRequest extends ApiRequest {

    /**
     * Built through the marker constructor, because the no-arg constructor is private.
     */
    public static final Creator Companion = new Creator(null);

    public CreateReservationRequest(@NotNull Reservation reservation, @Nullable PurchaseOption purchaseOption, @NotNull OnErrorCallback handler) {
        super("reservations.json", HttpMethod.POST, handler);
        Intrinsics.checkNotNullParameter(reservation, "reservation");
        Intrinsics.checkNotNullParameter(handler, "handler");
        try {
            this.paths = new String[]{"reservations.json"};
            JSONObject reservationParams = new JSONObject();
            reservationParams.put("reservable_space_id", reservation.getReservableSpaceId());
            // getStartsAt() and getEndsAt() must return non-null values, because getTime() is
            // called on them without a check.
            reservationParams.put("starts_at", reservation.getStartsAt().getTime().toString());
            reservationParams.put("ends_at", reservation.getEndsAt().getTime().toString());
            String id = null;
            // A missing purchase option and one with a null id both send "purchase_option_id" as
            // an empty string; the key is never left out.
            if (purchaseOption != null) {
                id = purchaseOption.getId();
            }
            if (id == null) {
                id = "";
            }
            reservationParams.put("purchase_option_id", id);
            // Nests the object under the "reservation" key of the inherited params.
            this.params.put("reservation", reservationParams);
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException, and rethrow passes any Throwable on as is,
            // without wrapping it.
            throw rethrow(thrown);
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast happens at run time and the original throwable
        // propagates. The RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }


    public static final class Creator {
        private Creator() {
        }

        /**
         * Creates a new reservation.
         *
         * @param reservation    an existing, unpersisted reservation
         * @param purchaseOption is null if not needed
         * @param success        callback on successful creation of a reservation
         * @param failure        error callback on unsuccessful creation of reservation
         */
        public final void create(@NotNull Reservation reservation, @Nullable PurchaseOption purchaseOption, @NotNull Function1<? super JSONObject, Unit> success, @NotNull Function4<? super Integer, ? super String, ? super ApiRequest, ? super JSONObject, Unit> failure) {
            Intrinsics.checkNotNullParameter(reservation, "reservation");
            Intrinsics.checkNotNullParameter(success, "success");
            Intrinsics.checkNotNullParameter(failure, "failure");

            // Unlike FetchReservationsRequest.Loader.fetch, this does not call enableRetry before
            // execute.
            new CreateReservationRequest(reservation, purchaseOption, new CreateReservationCallback(success, failure)).execute();
        }

        /**
         * Lets the static Companion field construct a Creator through the private constructor. The
         * marker argument is ignored, and null is passed for it.
         */
        public Creator(DefaultConstructorMarker marker) {
            this();
        }

    }

}
