/*
 * Builds the reservations card: one MyUnitCard that gets a row per reservation, then a row per
 * checked-out rentable, in list order. All rows go into the card's myUnitCardRowLayout container.
 * Reservation rows get an options button wired to ReservationRowListener, which opens the dialog
 * built by showOptionsDialog. The chosen item goes to ReservationOptionsListener, which either
 * adds a calendar event or deletes the reservation and removes its row.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.garberen.android.ResourceIds;
import com.garberen.android.model.Reservation;
import com.garberen.android.model.UserRentable;
import com.garberen.android.util.DateFormats;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ReservationsCard {
    public static final ReservationsCard INSTANCE = new ReservationsCard();

    private ReservationsCard() {}

    /**
     * Static entry that ReservationRowListener uses to reach the private dialog builder through
     * the singleton.
     */
    public static final void showReservationOptions(
            ReservationsCard reservationsCard,
            Context context,
            Reservation reservation,
            Function0 onRemove) {
        reservationsCard.showOptionsDialog(context, reservation, onRemove);
    }

    private final void showOptionsDialog(final Context context, final Reservation reservation, final Function0<Unit> onRemove) {
        final MaterialDialog materialDialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        materialDialog.title(null, reservation.getReservableSpaceName());
        // ReservationOptionsListener maps item indexes to actions, 0 for the calendar and 1 for
        // delete. The order of the my_unit_reservation_options array must match.
        DialogListExtKt.listItems(materialDialog, R.array.my_unit_reservation_options, null, null, false, new ReservationOptionsListener(reservation, context, onRemove));
        materialDialog.show();
    }

    public static void show(List<Reservation> reservations, List<? extends UserRentable> userRentables, LinearLayout linearLayout, Function0<Unit> onAddClick) {
        Intrinsics.checkNotNullParameter(reservations, "reservations");
        Intrinsics.checkNotNullParameter(userRentables, "userRentables");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onAddClick, "onAddClick");
        // The ninth argument is true only when both lists are empty. For example, no reservations
        // but one rentable gives false.
        final View view = MyUnitCard.createCardWithDefaults(MyUnitCard.instance, linearLayout, R.string.my_unit_card_title_reservations, null,
                R.string.my_unit_card_empty_text_reservations, R.drawable.card_background_reservations, onAddClick, false,
                reservations.isEmpty() && userRentables.isEmpty(), null, 324, null);
        linearLayout.addView(view);
        for (Reservation reservation : reservations) {
            String subtitle;
            // Overnight reservations show a start-to-end range. Others show only the start through
            // formatSmart.
            if (reservation.isOvernight()) {
                subtitle = DateFormats.formatRange(reservation.getStartsAt(), reservation.getEndsAt());
            } else {
                subtitle = DateFormats.formatSmart(reservation.getStartsAt());
            }
            final CardRow cardRow = CardRow.INSTANCE;
            final LinearLayout layout = view.findViewById(ResourceIds.myUnitCardRowLayout);
            Intrinsics.checkNotNullExpressionValue(layout, "view.myUnitCardRowLayout");
            final String title = reservation.getReservableSpaceName();
            Intrinsics.checkNotNullExpressionValue(subtitle, "subtitle");
            // Mask 112 sets bit 0x40, so showOptionsButton becomes true even though false is passed, and
            // the options button shows.
            final View rowView = CardRow.createRowWithDefaults(cardRow, layout, title, subtitle, R.drawable.ic_reservations_small, null,
                    null, false, new ReservationRowListener(reservation, view), 112, null);
            ((LinearLayout) (view.findViewById(ResourceIds.myUnitCardRowLayout))).addView(rowView);
        }
        for (UserRentable userRentable : userRentables) {
            final CardRow cardRow = CardRow.INSTANCE;
            final LinearLayout layout = view.findViewById(ResourceIds.myUnitCardRowLayout);
            Intrinsics.checkNotNullExpressionValue(layout, "view.myUnitCardRowLayout");
            // Name and number are joined with one space. For example, "Locker" and "12" give
            // "Locker 12".
            final String title = userRentable.getRentableName() + " " + userRentable.getRentableNumber();
            final String subtitle = DateFormats.formatCheckedOut(userRentable.getCheckedOutAt());
            Intrinsics.checkNotNullExpressionValue(subtitle, "Util.calendarToMyUnitChe…serRentable.checkedOutAt)");
            // Mask 176 keeps showOptionsButton false and drops the callback, so rentable rows have no
            // options button.
            final View rowView = CardRow.createRowWithDefaults(cardRow, layout, title, subtitle, R.drawable.ic_reservations_small, null,
                    null, false, null, 176, null);
            ((LinearLayout) (view.findViewById(ResourceIds.myUnitCardRowLayout))).addView(rowView);
        }
    }
}
