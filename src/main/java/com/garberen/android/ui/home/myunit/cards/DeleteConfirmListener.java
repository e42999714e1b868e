/*
 * Wraps a delete action as a one-argument Kotlin function for a dialog button: when invoked with
 * the dialog, it runs the stored action and returns Unit.
 */
package com.garberen.android.ui.home.myunit.cards;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DeleteConfirmListener extends Lambda implements Function1 {
    final Function0 onDelete;

    /**
     * The dialog passed in is not used; only the stored delete action runs.
     */
    public final void onConfirm(MaterialDialog it) {
        this.onDelete.invoke();
    }

    DeleteConfirmListener(int messageRes, Function0 onDelete) {
        // Arity 1 matches the single dialog argument that invoke receives.
        super(1);
        this.onDelete = onDelete;
    }

    @Override
    public Object invoke(Object dialog) {
        // The argument must be a MaterialDialog; any other type throws ClassCastException.
        this.onConfirm((MaterialDialog) dialog);
        return Unit.INSTANCE;
    }
}
