/*
 * Click listener for one maintenance request row: it keeps the request it was built with and
 * passes that request to the callback on each click, whatever view was clicked.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import com.garberen.android.model.MaintenanceRequest;

import kotlin.jvm.functions.Function1;

final class MaintenanceRequestClickListener implements View.OnClickListener {
    final MaintenanceRequest maintenanceRequest;
    final View view;
    final Function1 onMaintenanceRequestClick;

    @Override
    public final void onClick(View it) {
        // Each row gets its own listener, so the request passed here is that row's request rather
        // than the last one in the list.
        this.onMaintenanceRequestClick.invoke(this.maintenanceRequest);
    }

    MaintenanceRequestClickListener(MaintenanceRequest maintenanceRequest, View view, Function1 onMaintenanceRequestClick) {
        this.maintenanceRequest = maintenanceRequest;
        this.view = view;
        this.onMaintenanceRequestClick = onMaintenanceRequestClick;
    }
}
