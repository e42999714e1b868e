/*
 * Handles taps on the lease renewal start button by passing the offer's id to onStartClick.
 * Repeated taps are filtered by DebouncedClickListener.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import com.garberen.android.model.LeaseRenewalOfferCardData;
import com.garberen.android.util.DebouncedClickListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LeaseRenewalClickListener extends DebouncedClickListener {

    final LeaseRenewalOfferCardData offer;
    final Function1 onStartClick;

    @Override
    public void onDebouncedClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Only the offer id leaves this class. onStartClick decides what starting the renewal
        // means.
        onStartClick.invoke(offer.getOfferId());
    }

    /**
     * unusedMillis is unused. intervalMillis is the only value handed to DebouncedClickListener.
     */
    public LeaseRenewalClickListener(long unusedMillis, long intervalMillis, Function1 onStartClick, LeaseRenewalOfferCardData leaseRenewalOffer) {
        super(intervalMillis);
        this.onStartClick = onStartClick;
        this.offer = leaseRenewalOffer;
    }
}
