/*
 * Builds the maintenance requests card inside a container: one card whose empty text and add
 * button depend on the current user's resident status, then one clickable row per request. The
 * card is created through MyUnitCard's defaults helper and added to the container. Each request
 * then becomes a row appended to the card's row layout, with a listener that passes that request
 * to the click callback. An empty list leaves the card showing its empty text and background icon
 * instead of rows.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.LinearLayout;

import com.garberen.android.Application;
import com.garberen.android.ResourceIds;
import com.garberen.android.model.MaintenanceRequest;
import com.garberen.android.model.User;
import com.garberen.android.util.Util;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MaintenanceRequestsCard {
    public static final MaintenanceRequestsCard instance;

    private MaintenanceRequestsCard() {
    }

    static {
        instance = new MaintenanceRequestsCard();
    }

    public static void showMaintenanceRequests(List<? extends MaintenanceRequest> maintenanceRequests, LinearLayout linearLayout, Function0<Unit> onAddClick, Function1<? super MaintenanceRequest, Unit> onMaintenanceRequestClick) {
        MyUnitCard myUnitCard = MyUnitCard.instance;
        Integer titleRes = R.string.my_unit_card_title_maintenance_requests;
        Application application = Application.getInstance();
        User currentUser = application.getCurrentUser();
        // A resident status equal to "future" selects the future-resident empty message. Any other
        // status, including null since areEqual is null-safe, uses the general message.
        Integer emptyTextRes = Intrinsics.areEqual(currentUser.getResidentStatus(), "future") ? R.string.my_unit_card_empty_text_maintenance_requests_future_resident : R.string.my_unit_card_empty_text_maintenance_requests;
        Integer iconRes = R.drawable.card_background_maintenance_requests;
        application = Application.getInstance();
        User user = application.getCurrentUser();
        // Future residents cannot add maintenance requests yet
        View view = MyUnitCard.createCardWithDefaults(myUnitCard, linearLayout, titleRes, null, emptyTextRes, iconRes, onAddClick, !Intrinsics.areEqual(user.getResidentStatus(), "future"), maintenanceRequests.isEmpty(), null, 260, null);
        linearLayout.addView(view);
        Iterator<? extends MaintenanceRequest> iterator = maintenanceRequests.iterator();

        // For an empty list this loop does nothing, so the card stays in the empty state
        // createCard set.
        while (iterator.hasNext()) {
            MaintenanceRequest maintenanceRequest = iterator.next();
            CardRow cardRow = CardRow.INSTANCE;
            int rowLayoutId = ResourceIds.myUnitCardRowLayout;
            LinearLayout rowLayout = (LinearLayout) view.findViewById(rowLayoutId);
            String createdAt = Util.calendarToMyUnitTime(maintenanceRequest.getCreatedAt());
            String summary = maintenanceRequest.getSummary();
            // Each row shows the formatted creation time, the summary and the request status. The
            // row is built against the card's row layout and then added to that same layout.
            View row = CardRow.createRowWithDefaults(cardRow, rowLayout, createdAt, summary, null, null, maintenanceRequest.getStatus(), false, null, 152, null);
            ((LinearLayout) view.findViewById(rowLayoutId)).addView(row);
            // The new listener captures this iteration's request, so a click on the row reports
            // that request.
            row.setOnClickListener(new MaintenanceRequestClickListener(maintenanceRequest, view, onMaintenanceRequestClick));
        }

    }
}
