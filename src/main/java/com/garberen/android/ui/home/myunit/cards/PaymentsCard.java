/*
 * Appends the payments card to a layout. MyUnitCard.createCardWithDefaults builds the card from
 * the payments title, text, background and next-button drawable, with onAddClick as its add
 * action.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.widget.LinearLayout;

import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/*
  Construction of the payments card.
*/
public final class PaymentsCard {
    public static final PaymentsCard INSTANCE = new PaymentsCard();

    private PaymentsCard() {}

    public static void show(LinearLayout linearLayout, Function0<Unit> onAddClick) {
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onAddClick, "onAddClick");
        // addView appends after the views already in linearLayout, so the order in which show
        // methods are called sets the order of the cards.
        linearLayout.addView(MyUnitCard.createCardWithDefaults(
                MyUnitCard.instance,
                linearLayout,
                R.string.my_unit_card_title_native_payments,
                null,
                R.string.my_unit_card_text_native_payments,
                R.drawable.card_background_payment,
                onAddClick,
                true,
                true,
                R.drawable.ic_next_button,
                4,
                null
        ));
    }
}
