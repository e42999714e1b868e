/*
 * Turns a Kotlin no-argument function into a View click listener that calls it once for each
 * click. The dismiss text of the checklist card uses it.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class DismissClickListener implements View.OnClickListener {
    final Function0 onDismiss;

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        this.onDismiss.invoke();
    }

    DismissClickListener(Function0 onDismiss) {
        this.onDismiss = onDismiss;
    }
}
