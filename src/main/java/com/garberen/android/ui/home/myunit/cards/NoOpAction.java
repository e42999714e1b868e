/*
 * Supplies one shared Kotlin no-argument function that does nothing and returns Unit; MyUnitCard
 * uses it as the default add-button action.
 */
package com.garberen.android.ui.home.myunit.cards;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction instance = new NoOpAction();

    public final void doNothing() {
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }
}
