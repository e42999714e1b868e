/*
 * Handles the submit button on a maintenance review card. It reads the feedback text and star
 * rating from the card and sends them with the maintenance request as a review request. On
 * success, it clears the review from the current user's data, shows a success toast, closes the
 * keyboard and removes the card from its container. The card view, request and container are fixed
 * at construction and shared with the success callback.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garberen.android.Application;
import com.garberen.android.ResourceIds;
import com.garberen.android.model.MaintenanceRequest;
import com.garberen.android.api.ApiCallback;
import com.garberen.android.network.maintenance.MaintenanceReviewRequest;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import org.json.JSONObject;

final class ReviewSubmitListener implements View.OnClickListener {
    final View view;
    final MaintenanceRequest maintenanceRequest;
    final LinearLayout linearLayout;

    @Override
    public final void onClick(View it) {
        EditText feedbackInput = (EditText) this.view.findViewById(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput);
        // The feedback is sent exactly as typed, with no trimming, and may be empty.
        final String feedback = feedbackInput.getText().toString();
        View cardView = this.view;
        RatingBar ratingBar = (RatingBar) cardView.findViewById(ResourceIds.maintenanceReviewCardRatingBar);
        // The float rating is cast to int, which drops any fraction; for example, 3.5 stars is
        // sent as 3.
        int rating = (int) ratingBar.getRating();
        (new MaintenanceReviewRequest(this.maintenanceRequest, rating, feedback, new ApiCallback(this.linearLayout, R.string.error_submitting_maintenance_review) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                Application instance = Application.getInstance();
                // The review is removed from the user's data before any view work, so that data no
                // longer lists it once the card is gone.
                instance.getCurrentUser().removeMaintenanceReview(ReviewSubmitListener.this.maintenanceRequest);
                Context context = ReviewSubmitListener.this.view.getContext();
                ViewUtilsKt.toast(context, R.string.msg_maintenance_review_success, Toast.LENGTH_SHORT);
                EditText input = (EditText) ReviewSubmitListener.this.view.findViewById(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput);
                // The keyboard is closed through the input while the card is still in the layout,
                // before the card view is removed below.
                ViewUtilsKt.closeKeyboard(input);
                ReviewSubmitListener.this.linearLayout.removeView(ReviewSubmitListener.this.view);
            }
        })).execute();
    }

    ReviewSubmitListener(View view, MaintenanceRequest maintenanceRequest, LinearLayout linearLayout) {
        this.view = view;
        this.maintenanceRequest = maintenanceRequest;
        this.linearLayout = linearLayout;
    }
}
