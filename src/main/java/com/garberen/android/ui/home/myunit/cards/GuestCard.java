/*
 * Builds the guests card on the home screen and handles deleting a guest. show adds a card to the
 * given layout, then adds one row per visitor to the card's row layout, each row carrying a
 * GuestRemoveListener. When a row asks to be removed, that listener calls deleteGuest. deleteGuest
 * prepares a DeleteEntrantRequest whose callback runs the row's removal on success. It then shows
 * a confirmation dialog whose action, a GuestDeleteAction, sends the request.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garberen.android.Application;
import com.garberen.android.ResourceIds;
import com.garberen.android.api.entrants.DeleteEntrantRequest;
import com.garberen.android.model.User;
import com.garberen.android.model.Visitor;
import com.garberen.android.util.DateFormats;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class GuestCard {

    public static final GuestCard INSTANCE;

    /**
     * Static bridge so GuestRemoveListener can reach the private showDeleteDialog. The guestCard
     * argument is the instance it is called on.
     */
    public static final void deleteGuest(GuestCard guestCard, Context context, Visitor visitor, Function0 removeRow) {
        guestCard.showDeleteDialog(context, visitor, removeRow);
    }

    private final void showDeleteDialog(final Context context, final Visitor visitor, Function0<Unit> removeRow) {
        // The callback captures removeRow, so the row disappears only after the server reports
        // success.
        DeleteEntrantRequest request = new DeleteEntrantRequest(visitor.getId(), new GuestDeleteCallback(context, removeRow));
        MyUnitCard.instance.showDeleteConfirmation(context, R.string.my_unit_card_dialog_delete_guest, new GuestDeleteAction(request));
    }


    private GuestCard() {
    }


    static {
        INSTANCE = new GuestCard();
    }

    public static void show(List<? extends Visitor> visitors, LinearLayout linearLayout, Function0<Unit> onAddClick) {
        Intrinsics.checkNotNullParameter(visitors, "visitors");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onAddClick, "onAddClick");
        MyUnitCard myUnitCard = MyUnitCard.instance;
        Integer titleRes = Integer.valueOf(R.string.my_unit_card_title_guests);
        Application application = Application.getInstance();
        Intrinsics.checkNotNullExpressionValue(application, "Application.getInstance()");
        User currentUser = application.getCurrentUser();
        Intrinsics.checkNotNullExpressionValue(currentUser, "Application.getInstance().currentUser");
        // Compared with Intrinsics.areEqual, so a null status counts as not future and gets the
        // normal empty text.
        Integer emptyTextRes = Intrinsics.areEqual(currentUser.getResidencyStatus(), "future") ? Integer.valueOf(R.string.my_unit_card_empty_text_guests_future_resident) : Integer.valueOf(R.string.my_unit_card_empty_text_guests);
        Integer iconRes = Integer.valueOf(R.drawable.card_background_guests);
        // Future residents cannot add guests yet.
        View view = MyUnitCard.createCardWithDefaults(
                myUnitCard, linearLayout, titleRes, null, emptyTextRes, iconRes, onAddClick, !Intrinsics.areEqual(currentUser.getResidencyStatus(), "future"),
                visitors.isEmpty(), null, 260, null
        );
        // The card is attached before any rows are built. Rows go into its row layout, not into
        // linearLayout itself.
        linearLayout.addView(view);

        for (Visitor visitor : visitors) {
            String subtitle;
            // Checked-in visitors show their formatted check-in time. Others show the invited
            // label.
            if (visitor.getCheckedInAt() != null) {
                subtitle = DateFormats.formatCheckedIn(visitor.getCheckedInAt());
            } else {
                subtitle = view.getContext().getString(R.string.my_unit_invited);
            }

            CardRow cardRow = CardRow.INSTANCE;
            LinearLayout cardRowLayout = view.findViewById(ResourceIds.myUnitCardRowLayout);
            Intrinsics.checkNotNullExpressionValue(cardRowLayout, "view.myUnitCardRowLayout");
            String name = visitor.getName();
            Intrinsics.checkNotNullExpressionValue(name, "visitor.name");
            Intrinsics.checkNotNullExpressionValue(subtitle, "subtitle");
            // Each row gets its own GuestRemoveListener bound to this visitor and card view. The
            // card view later supplies the context for the delete dialog.
            View rowView = CardRow.createRowWithDefaults(
                    cardRow, cardRowLayout, name, subtitle, R.drawable.ic_guests_small, null, null, visitor.getCheckedInAt() == null,
                    new GuestRemoveListener(visitor, view), 48, null
            );

            LinearLayout cardRowLayout2 = view.findViewById(ResourceIds.myUnitCardRowLayout);
            cardRowLayout2.addView(rowView);
        }
    }
}
