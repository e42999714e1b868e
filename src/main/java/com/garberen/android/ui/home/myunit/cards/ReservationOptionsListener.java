/*
 * Handles an item chosen in a reservation's options dialog, picking the action by list index.
 * Index 0 opens an event editor through an edit intent filled with the reservation's start, end
 * and space name. Index 1 sends a ReservationDeleteRequest and, on success, shows a toast and
 * calls onRemove. Any other index does nothing. It is a Kotlin Function3 so that MaterialDialog's
 * listItems can call it with the dialog, the index and the item text.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.api.ApiRequest;
import com.garberen.android.api.reservations.ReservationDeleteRequest;
import com.garberen.android.model.Reservation;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

final class ReservationOptionsListener extends Lambda implements Function3 {
    final Context context;
    final Function0 onRemove;
    final Reservation reservation;

    public final void onOptionSelected(MaterialDialog dialog, int which, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(charSequence, "<anonymous parameter 2>");
        if (which != 0) {
            // Second option: delete the reservation.
            if (which == 1) {
                // The outcome arrives only through the callback. onRemove runs only on success, so
                // a failed delete leaves the row on screen.
                new ReservationDeleteRequest(this.reservation.getReservationId(), new ApiRequest.OnErrorCallback() {
                    @Override // com.garberen.android.api.ApiRequest.OnErrorCallback
                    public void onFailure(Integer statusCode, String message, ApiRequest failedRequest, JSONObject response) {
                        Intrinsics.checkNotNullParameter(failedRequest, "failedRequest");
                        // Failure shows only a toast. The status code and the response are not
                        // used.
                        ViewUtilsKt.toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT);
                    }

                    @Override // com.garberen.android.api.ApiRequest.OnErrorCallback
                    public void onSuccess(JSONObject jsonResult) {
                        Intrinsics.checkNotNullParameter(jsonResult, "jsonResult");
                        ViewUtilsKt.toast(context, R.string.message_my_unit_reservation_delete_success, Toast.LENGTH_SHORT);
                        // onRemove is the remover from RowOptionsClickListener, passed along by
                        // ReservationRowListener, so this takes the reservation's row out of its
                        // card.
                        onRemove.invoke();
                    }
                }).execute();
                return;
            }
            return;
        }
        // First option: add the reservation to the calendar.
        Intent intent = new Intent("android.intent.action.EDIT");
        // The extra keys beginTime, endTime and title match CalendarContract's event extras. Times
        // are epoch milliseconds, and allDay false keeps the exact times.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("allDay", false);
        intent.putExtra("beginTime", this.reservation.getStartsAt().getTimeInMillis());
        intent.putExtra("endTime", this.reservation.getEndsAt().getTimeInMillis());
        intent.putExtra("title", this.reservation.getReservableSpaceName());
        ContextCompat.startActivity(this.context, intent, null);
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Unboxes the index from Number and returns Unit, as Function3's contract requires.
        onOptionSelected((MaterialDialog) obj, ((Number) obj2).intValue(), (CharSequence) obj3);
        return Unit.INSTANCE;
    }

    ReservationOptionsListener(Reservation reservation, Context context, Function0 onRemove) {
        // super(3) declares the lambda's arity of three parameters.
        super(3);
        this.reservation = reservation;
        this.context = context;
        this.onRemove = onRemove;
    }
}
