/*
 * Supplies a new EventsApi from EventsApi.Companion.create each time it is invoked.
 * RsvpDeleteListener passes INSTANCE to LazyKt.lazy to get a client.
 */
package com.garberen.android.ui.home.myunit.cards;

import com.garberen.android.api.events.EventsApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RsvpApiProvider extends Lambda<EventsApi> implements Function0<EventsApi> {

    public static final RsvpApiProvider INSTANCE = new RsvpApiProvider();

    @Override
    public final EventsApi invoke() {
        return EventsApi.Companion.create();
    }


    RsvpApiProvider() {
        super(0);
    }
}
