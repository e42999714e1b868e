/*
 * Inflates the lease renewal offer card into a layout, fills in its due-by text and wires its
 * start button. show adds the view to linearLayout first and then finds its children by id within
 * that view. The button's listener forwards the offer id to onStartClick.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.LeaseRenewalOfferCardData;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LeaseRenewalOfferCard {

    public static final LeaseRenewalOfferCard INSTANCE = new LeaseRenewalOfferCard();

    private LeaseRenewalOfferCard() {
    }

    public static void show(
            LeaseRenewalOfferCardData leaseRenewalOfferCardData,
            LinearLayout linearLayout,
            Function1<? super String, Unit> onStartClick
    ) {
        Intrinsics.checkNotNullParameter(leaseRenewalOfferCardData, "leaseRenewalOfferCardData");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onStartClick, "onStartClick");
        View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_lease_renewal_offer);
        linearLayout.addView(view);
        TextView dueBy = view.findViewById(ResourceIds.leaseRenewalOfferDueBy);
        Intrinsics.checkNotNullExpressionValue(dueBy, "view.leaseRenewalOfferDueBy");
        // The due date is passed as a format argument to a string resource, so the wording around
        // it and its position come from that resource.
        dueBy.setText(view.getContext()
                .getString(R.string.my_unit_card_lease_renewal_offer_due_by, leaseRenewalOfferCardData.getDueBy()));
        Button startButton = view.findViewById(ResourceIds.leaseRenewalOfferStartButton);
        Intrinsics.checkNotNullExpressionValue(startButton, "view.leaseRenewalOfferStartButton");
        // Both numbers are 500. Per the listener's constructor, only the second sets the debounce
        // interval.
        startButton.setOnClickListener(new LeaseRenewalClickListener(500L, 500L, onStartClick, leaseRenewalOfferCardData));
    }
}
