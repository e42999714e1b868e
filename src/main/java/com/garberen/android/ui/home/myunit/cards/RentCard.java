/*
 * Appends the rent card to a layout. MyUnitCard builds it with the rent title and onAddClick, and
 * then one CardRow holding the rent title and amount is added to the card's myUnitCardRowLayout
 * container. That container is the same layout that createRowWithDefaults receives, so the row's
 * parent matches the layout its remover would use.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.LinearLayout;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.RentCardData;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/*
  Construction of the rent card.
*/
public final class RentCard {
    public static final RentCard INSTANCE = new RentCard();

    private RentCard() {}

    /**
     * showAddButton applies to the card. The single row below always gets false.
     */
    public static void show(
            RentCardData rentCardData,
            LinearLayout linearLayout,
            boolean showAddButton,
            Function0<Unit> onAddClick) {
        Intrinsics.checkNotNullParameter(rentCardData, "rentCardData");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onAddClick, "onAddClick");
        final View view = MyUnitCard.createCardWithDefaults(MyUnitCard.instance, linearLayout, R.string.my_unit_card_title_rent,
                null, null, null, onAddClick, showAddButton, false, null, 284, null);
        linearLayout.addView(view);
        final CardRow cardRow = CardRow.INSTANCE;
        final LinearLayout layout = view.findViewById(ResourceIds.myUnitCardRowLayout);
        Intrinsics.checkNotNullExpressionValue(layout, "view.myUnitCardRowLayout");
        // The subtitle is the amount with a "$" in front and no number formatting, so it shows
        // exactly as getAmount renders it. Mask 176 keeps the ic_pay icon and the false options
        // flag, and drops actionResId, imageUrl and the callback.
        final View rowView = CardRow.createRowWithDefaults(cardRow, layout, rentCardData.getTitle(), "$" + rentCardData.getAmount(),
                R.drawable.ic_pay, null, null, false, null, 176, null);
        ((LinearLayout) view.findViewById(ResourceIds.myUnitCardRowLayout)).addView(rowView);
    }
}
