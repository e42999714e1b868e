/*
 * Builds the RSVP'd events card and handles cancelling an RSVP. show adds a card to the given
 * layout and one row per RSVP, each with an RsvpRemoveListener. When a row asks to be removed,
 * deleteRsvp opens a dialog titled with the event name that lists the options from
 * my_unit_event_rsvped_options. RsvpDeleteListener handles the chosen option and runs the row's
 * removal only after the server confirms the delete.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.garberen.android.ResourceIds;
import com.garberen.android.model.Rsvp;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RsvpCard {

    public static final RsvpCard INSTANCE;

    /**
     * Static bridge so RsvpRemoveListener can reach the private showDeleteDialog.
     */
    public static final void deleteRsvp(RsvpCard rsvpCard, Context context, Rsvp rsvp, Function0 removeRow) {
        rsvpCard.showDeleteDialog(context, rsvp, removeRow);
    }

    private final void showDeleteDialog(Context context, Rsvp rsvp, Function0<Unit> removeRow) {
        MaterialDialog materialDialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        materialDialog.title(null, rsvp.getEventName());
        // Selections go to RsvpDeleteListener with the option index. Indexes other than the first
        // send no request.
        DialogListExtKt.listItems(
                materialDialog, R.array.my_unit_event_rsvped_options, null, null, false, new RsvpDeleteListener(rsvp, context, removeRow)
        );
        materialDialog.show();
    }


    private RsvpCard() {
    }


    static {
        INSTANCE = new RsvpCard();
    }

    public static void show(List<Rsvp> rsvpList, LinearLayout linearLayout) {
        Intrinsics.checkNotNullParameter(rsvpList, "rsvp");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");

        MyUnitCard myUnitCard = MyUnitCard.instance;
        View cardView = MyUnitCard.createCardWithDefaults(
                myUnitCard, linearLayout, Integer.valueOf(R.string.my_unit_card_title_event_rsvped), null,
                Integer.valueOf(R.string.my_unit_card_empty_text_events_rsvped),
                Integer.valueOf(R.drawable.card_background_reservations), null, false, rsvpList.isEmpty(), null, 292, null
        );
        // Attached before rows are built. Rows go into the card's own row layout.
        linearLayout.addView(cardView);

        for (Rsvp rsvp : rsvpList) {
            CardRow cardRow = CardRow.INSTANCE;
            LinearLayout cardRowLayout = cardView.findViewById(ResourceIds.myUnitCardRowLayout);
            Intrinsics.checkNotNullExpressionValue(cardRowLayout, "view.myUnitCardRowLayout");
            // Every row gets an RsvpRemoveListener tied to its RSVP and to the card view, whose
            // context later hosts the dialog.
            View rsvpRowView = CardRow.createRowWithDefaults(
                    cardRow, cardRowLayout, rsvp.getEventName(), rsvp.getTimeDisplay(), Integer.valueOf(R.drawable.ic_reservations_small),
                    null, null, false, new RsvpRemoveListener(rsvp, cardView), 112, null
            );
            LinearLayout cardRowLayout2 = cardView.findViewById(ResourceIds.myUnitCardRowLayout);
            cardRowLayout2.addView(rsvpRowView);
        }
    }
}
