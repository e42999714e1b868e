/*
 * Handles the delete button on a maintenance review card by sending a review delete request for
 * the card's maintenance request. On success, it removes the review from the current user's data
 * and takes the card view out of its container. Nothing in this class changes the card when the
 * request does not succeed.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.LinearLayout;

import com.garberen.android.Application;
import com.garberen.android.model.MaintenanceRequest;
import com.garberen.android.api.ApiCallback;
import com.garberen.android.network.maintenance.ReviewDeleteRequest;
import com.garberen.thefranklinjohnstongroup.R;

import org.json.JSONObject;

final class ReviewDeleteListener implements View.OnClickListener {
    final MaintenanceRequest maintenanceRequest;
    final LinearLayout linearLayout;
    final View view;

    @Override
    public final void onClick(View it) {
        (new ReviewDeleteRequest(this.maintenanceRequest, new ApiCallback(this.linearLayout, R.string.error_submitting_maintenance_review) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                Application instance = Application.getInstance();
                // The user's data is updated before the view is removed, in the same order as the
                // submit path.
                instance.getCurrentUser().removeMaintenanceReview(ReviewDeleteListener.this.maintenanceRequest);
                ReviewDeleteListener.this.linearLayout.removeView(ReviewDeleteListener.this.view);
            }
        })).execute();
    }

    ReviewDeleteListener(MaintenanceRequest maintenanceRequest, LinearLayout linearLayout, View view) {
        this.maintenanceRequest = maintenanceRequest;
        this.linearLayout = linearLayout;
        this.view = view;
    }
}
