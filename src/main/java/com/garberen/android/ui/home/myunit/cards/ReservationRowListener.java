/*
 * A Kotlin Function1 given to CardRow as a reservation row's onOptionsClick. When the row's
 * options button is clicked, RowOptionsClickListener passes it the row remover. It then opens the
 * reservation options dialog with that remover as onRemove.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;

import com.garberen.android.model.Reservation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ReservationRowListener extends Lambda implements Function1 {
    final Reservation reservation;
    final View view;

    public final void onRemoveRequested(Function0<Unit> removeRow) {
        Intrinsics.checkNotNullParameter(removeRow, "removeRow");
        // view is the whole reservations card, passed in by ReservationsCard.show, and is used
        // here only for its context.
        Context context = this.view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        ReservationsCard.showReservationOptions(ReservationsCard.INSTANCE, context, this.reservation, removeRow);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        onRemoveRequested((Function0) obj);
        return Unit.INSTANCE;
    }

    ReservationRowListener(Reservation reservation, View view) {
        super(1);
        this.reservation = reservation;
        this.view = view;
    }
}
