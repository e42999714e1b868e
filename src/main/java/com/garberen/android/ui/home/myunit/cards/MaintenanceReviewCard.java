/*
 * Adds a review card for a completed maintenance request to a container and wires its controls.
 * The card shows the completion date and summary. Changing the rating moves focus to the feedback
 * input, the submit button sends the rating and feedback, and the delete button removes the
 * review. Both buttons are given the container, so they can take the card out of it on success.
 * The date format is one static instance shared by every call.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.MaintenanceRequest;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class MaintenanceReviewCard {
    /**
     * Pattern M/d/y prints the month and day without leading zeros and the year untruncated, using
     * US rules whatever the device locale.
     */
    private static final SimpleDateFormat dateFormat;
    public static final MaintenanceReviewCard instance;

    private MaintenanceReviewCard() {
    }

    public static void show(MaintenanceRequest maintenanceRequest, LinearLayout linearLayout) {
        View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_maintenance_review);
        linearLayout.addView(view);
        view.setTag("MaintenanceReviewCard");
        View idHolder = view.findViewById(ResourceIds.maintenanceReviewIdHolder);
        // The holder view carries the request id as its tag, so the id travels with the card's
        // views.
        idHolder.setTag(maintenanceRequest.getId());
        String text = null;
        Calendar calendar = maintenanceRequest.getCompletedAt();
        // Without a completion time, text stays null and is passed as is to the title format
        // string.
        if (calendar != null) {
            text = dateFormat.format(calendar.getTime());
        }

        TextView textView = (TextView) view.findViewById(ResourceIds.maintenanceReviewCardTitle);
        String title = view.getContext().getString(R.string.formatted_my_unit_card_title_maintenance_review, new Object[]{text});
        textView.setText(title);
        textView = (TextView) view.findViewById(ResourceIds.maintenanceReviewCardSummary);
        text = maintenanceRequest.getSummary();
        textView.setText(text);
        ((RatingBar) view.findViewById(ResourceIds.maintenanceReviewCardRatingBar)).setOnRatingBarChangeListener(new RatingChangeListener(view));
        ((Button) view.findViewById(ResourceIds.maintenanceReviewSubmitButton)).setOnClickListener(new ReviewSubmitListener(view, maintenanceRequest, linearLayout));
        ((Button) view.findViewById(ResourceIds.maintenanceReviewDeleteButton)).setOnClickListener(new ReviewDeleteListener(maintenanceRequest, linearLayout, view));
    }

    static {
        instance = new MaintenanceReviewCard();
        dateFormat = new SimpleDateFormat("M/d/y", Locale.US);
    }
}
