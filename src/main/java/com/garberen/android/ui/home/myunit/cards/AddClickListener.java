/*
 * Adapts a Kotlin no-argument function to a click listener, so each click runs that function once
 * and ignores the clicked view.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class AddClickListener implements View.OnClickListener {
    final Function0 onAddClick;

    @Override
    public final void onClick(View it) {
        this.onAddClick.invoke();
    }

    AddClickListener(Function0 onAddClick) {
        this.onAddClick = onAddClick;
    }
}
