/*
 * Handles a choice from the RSVP options dialog. When the first option is picked, it asks
 * EventsApi to delete the RSVP for the event id and waits asynchronously through Retrofit's
 * enqueue. A successful response shows a success toast and runs onDeleted to drop the row. A
 * failed call or an unsuccessful response shows the failure toast and leaves the row. Any other
 * option does nothing.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.api.ApiResponse;
import com.garberen.android.api.events.EventsApi;
import com.garberen.android.model.Rsvp;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class RsvpDeleteListener extends Lambda implements Function3 {

    final Rsvp rsvp;
    final Context context;
    final Function0 onDeleted;

    public final void onOptionSelected(MaterialDialog dialog, int idx, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(charSequence, "<anonymous parameter 2>");

        // The first option deletes the RSVP.
        if (idx == 0) {

            // A lazy wrapper is built for this call alone and read at once, so a new client is
            // created on every delete.
            EventsApi eventsApi = LazyKt.lazy(RsvpApiProvider.INSTANCE).getValue();
            // The event id is sent as a string. The callbacks run after this method returns, and
            // on Android Retrofit delivers them on the main thread, so the toasts and the row
            // removal can touch views.
            eventsApi.deleteRsvp(String.valueOf(rsvp.getEventId())).enqueue(
                    new Callback<ApiResponse>() {
                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                            Intrinsics.checkNotNullParameter(throwable, "t");
                            ViewUtilsKt.showToast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            Intrinsics.checkNotNullParameter(response, "response");
                            // isSuccessful is true only for HTTP codes 200 to 299, so a 404, for
                            // example, takes the else branch.
                            if (response.isSuccessful()) {
                                ViewUtilsKt.showToast(context, R.string.message_my_unit_event_rsvped_delete_success, Toast.LENGTH_SHORT);
                                onDeleted.invoke();
                            } else {
                                ViewUtilsKt.showToast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public Object invoke(Object o0, Object o1, Object o2) {
        onOptionSelected((MaterialDialog) o0, ((Number) o1).intValue(), (CharSequence) o2);
        return Unit.INSTANCE;
    }


    RsvpDeleteListener(Rsvp rsvp, Context context, Function0 onDeleted) {
        super(3);
        this.rsvp = rsvp;
        this.context = context;
        this.onDeleted = onDeleted;
    }
}
