/*
 * Whenever the review card's rating changes, moves focus to the card's feedback input and opens
 * the keyboard.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garberen.android.ResourceIds;
import com.garberen.android.util.ViewUtilsKt;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final View view;

    @Override
    public final void onRatingChanged(RatingBar it, float rating, boolean fromUser) {
        // fromUser is not checked, so a rating set from code triggers the same focus change as a
        // tap.
        EditText feedbackInput = (EditText) this.view.findViewById(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput);
        ViewUtilsKt.requestFocusAndOpenKeyboard(feedbackInput);
    }

    RatingChangeListener(View view) {
        this.view = view;
    }
}
