/*
 * Row removal handler for one RSVP. It is invoked with the row's removal function, takes a context
 * from the card view and opens the RSVP options dialog through RsvpCard.deleteRsvp. It passes the
 * function on, so the row goes only after a successful delete.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;

import com.garberen.android.model.Rsvp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RsvpRemoveListener extends Lambda implements Function1 {

    final Rsvp rsvp;
    final View view;

    public final void removeRow(Function0<Unit> removeRow) {
        Intrinsics.checkNotNullParameter(removeRow, "removeRow");
        RsvpCard rsvpCard = RsvpCard.INSTANCE;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        RsvpCard.deleteRsvp(rsvpCard, context, rsvp, removeRow);
    }

    @Override
    public Object invoke(Object o) {
        // The argument is cast to Function0, so the caller must pass the row's removal function.
        removeRow((Function0) o);
        return Unit.INSTANCE;
    }


    RsvpRemoveListener(Rsvp rsvp, View view) {
        super(1);
        this.rsvp = rsvp;
        this.view = view;
    }
}
