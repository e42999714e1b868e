/*
 * Click listener for a CardRow's options button. On a click it hands the row's onOptionsClick a
 * no-argument function that removes this row from the layout the row was built for. The callback
 * decides whether and when to call that function, for example after a delete succeeds. A null
 * callback makes the click do nothing.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RowOptionsClickListener implements View.OnClickListener {
    final Function1 onOptionsClick;
    final LinearLayout layout;
    final View row;

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        Function1 callback = this.onOptionsClick;
        if (callback != null) {
            // Handed to the callback so it can remove this row from its layout.
            final class RemoveRowLambda extends Lambda implements Function0 {
                RemoveRowLambda() {
                    super(0);
                }

                public final void removeRow() {
                    // removeView does nothing for a view that is not a child, so a second call has
                    // no effect.
                    layout.removeView(row);
                }

                @Override
                public Object invoke() {
                    removeRow();
                    return Unit.INSTANCE;
                }
            }
            // Each click creates a new remover, and each one captures the same layout and row.
            callback.invoke(new RemoveRowLambda());
        }
    }

    RowOptionsClickListener(Function1 onOptionsClick, LinearLayout linearLayout, View view) {
        this.onOptionsClick = onOptionsClick;
        this.layout = linearLayout;
        this.row = view;
    }
}
