package com.garberen.android.api.reservations;

import android.view.View;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.model.ReservableSpace;
import com.garberen.android.model.Reservation;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FetchReservationsRequest extends ApiRequest {

    public static final Loader Companion = new Loader(null);


    /**
     * GETs reservations.json filtered by reservable_space_id.
     */
    public FetchReservationsRequest(@NotNull ReservableSpace reservableSpace, @NotNull OnErrorCallback handler) {
        super("reservations.json", HttpMethod.GET, 0L, handler);
        Intrinsics.checkNotNullParameter(reservableSpace, "reservableSpace");
        Intrinsics.checkNotNullParameter(handler, "handler");
        try {
            this.params.put("reservable_space_id", reservableSpace.getId());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public static final class Loader {
        private Loader() {
        }

        /**
         * Fetches the reservations of a reservable space.
         *
         * @param reservableSpace to fetch the reservations for
         * @param retrySnackbarTarget in case of failure, this is the view to attach the retry Snackbar onto
         * @param success callback with list of reservations fetched
         */
        public final void fetch(@NotNull ReservableSpace reservableSpace, @NotNull View retrySnackbarTarget, @NotNull Function1<? super List<Reservation>, Unit> success) {
            Intrinsics.checkNotNullParameter(reservableSpace, "reservableSpace");
            Intrinsics.checkNotNullParameter(retrySnackbarTarget, "retrySnackbarTarget");
            Intrinsics.checkNotNullParameter(success, "success");

            // The one view serves both as this callback's view and as the ApiCallback target for
            // the retry Snackbar.
            ApiRequest request = new FetchReservationsRequest(reservableSpace, new FetchReservationsCallback(success, retrySnackbarTarget, retrySnackbarTarget));
            // Retry is switched on for fetches only; reservation creation never calls enableRetry.
            request.enableRetry();
            request.execute();
        }

        public Loader(DefaultConstructorMarker marker) {
            this();
        }

    }

}
