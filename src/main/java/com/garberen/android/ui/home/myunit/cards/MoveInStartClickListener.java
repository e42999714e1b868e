/*
 * Turns a no-argument callback into a click listener for the move-in report start button; every
 * click runs the callback once and ignores the view.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class MoveInStartClickListener implements View.OnClickListener {
    final Function0 onGetStartedClick;

    @Override
    public final void onClick(View it) {
        this.onGetStartedClick.invoke();
    }

    MoveInStartClickListener(Function0 onGetStartedClick) {
        this.onGetStartedClick = onGetStartedClick;
    }
}
