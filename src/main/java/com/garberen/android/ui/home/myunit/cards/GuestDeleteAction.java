/*
 * Wraps a prepared delete request as a no-argument Kotlin function, so the confirmation dialog can
 * send it when its action runs. invoke sends the request and returns Unit.
 */
package com.garberen.android.ui.home.myunit.cards;

import com.garberen.android.api.entrants.DeleteEntrantRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GuestDeleteAction extends Lambda implements Function0 {

    final DeleteEntrantRequest request;

    public final void sendDelete() {
        request.send();
    }

    @Override
    public Object invoke() {
        sendDelete();
        return Unit.INSTANCE;
    }


    GuestDeleteAction(DeleteEntrantRequest deleteEntrantRequest) {
        super(0);
        this.request = deleteEntrantRequest;
    }
}
