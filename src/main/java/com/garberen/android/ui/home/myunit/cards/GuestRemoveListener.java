/*
 * Row removal handler for one guest. It is invoked with the row's own removal function, takes a
 * context from the card view and starts the guest delete flow. It passes that function along, so
 * the function runs only after a successful delete.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;

import com.garberen.android.model.Visitor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class GuestRemoveListener extends Lambda implements Function1 {

    final Visitor visitor;
    final View view;

    public final void removeRow(Function0<Unit> removeRow) {
        Intrinsics.checkNotNullParameter(removeRow, "removeRow");
        GuestCard guestCard = GuestCard.INSTANCE;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        GuestCard.deleteGuest(guestCard, context, visitor, removeRow);
    }

    @Override
    public Object invoke(Object o) {
        // The argument is cast to Function0, so callers must pass the row's removal function.
        removeRow((Function0) o);
        return Unit.INSTANCE;
    }


    GuestRemoveListener(Visitor visitor, View view) {
        super(1);
        this.visitor = visitor;
        this.view = view;
    }
}
