/*
 * Turns the "reservations" JSON array into Reservation objects and passes the whole list to the
 * success lambda in one call. The retry target goes to ApiCallback, which handles failure. A parse
 * failure of any element stops the callback before success runs, so the lambda never receives a
 * partial list.
 */
package com.garberen.android.api.reservations;

import android.view.View;

import com.garberen.android.api.ApiCallback;
import com.garberen.android.model.Reservation;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Will reduce the JSON response into a list of [Reservation]s.
 */
public final class FetchReservationsCallback extends ApiCallback {

    final Function1 success;
    final View view;

    /**
     * retrySnackbarTarget goes to ApiCallback, view is kept here; fetch passes the same view for both.
     */
    FetchReservationsCallback(Function1 success, View view, View retrySnackbarTarget) {
        super(retrySnackbarTarget);
        this.success = success;
        this.view = view;
    }

    @Override
    public void onSuccess(@NotNull JSONObject jsonResult) {
        try {
            Intrinsics.checkNotNullParameter(jsonResult, "jsonResult");
            // getJSONArray throws JSONException when the key is missing or not an array. The
            // exception is rethrown and success is not called.
            JSONArray reservationsJsonArray = jsonResult.getJSONArray("reservations");
            // Indices run from 0 up to, but not including, the length. An empty array gives an
            // empty list, and success still runs with it.
            IntRange indices = RangesKt.until(0, reservationsJsonArray.length());
            // The ArrayList is presized to the range size, for example 3 for an array of length 3.
            Collection<Reservation> reservations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            IntIterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                int it = iterator.nextInt();
                // Each element must be a JSON object; otherwise getJSONObject throws and the whole
                // list is dropped.
                JSONObject reservationJson = reservationsJsonArray.getJSONObject(it);
                Intrinsics.checkNotNullExpressionValue(reservationJson, "reservationsJsonArray.getJSONObject(it)");
                // The list keeps the order of the JSON array.
                reservations.add(new Reservation(reservationJson));
            }
            this.success.invoke(reservations);
        } catch (Throwable thrown) {
            // Any parse exception propagates unchanged out of onSuccess.
            throw rethrow(thrown);
        }
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
