/*
 * Click handler for the pre-move-in checklist card's button. It starts the survey activity with an
 * intent built by PreMoveInSurveyActivity.Launcher from the layout's context and the held
 * checklist data.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garberen.android.model.PreMoveInChecklistData;
import com.garberen.android.ui.premoveinchecklist.PreMoveInSurveyActivity;

import kotlin.jvm.internal.Intrinsics;

final class ChecklistClickListener implements View.OnClickListener {
    final PreMoveInChecklistData data;
    final LinearLayout layout;

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        Context context = this.layout.getContext();
        PreMoveInSurveyActivity.Launcher launcher = PreMoveInSurveyActivity.Launcher;
        Context context2 = this.layout.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "linearLayout.context");
        // Passes the checklist's survey id and the resident's user survey id from the data object
        // held since the card was built.
        context.startActivity(launcher.createIntent(context2, this.data.getSurveyId(), this.data.getId()));
    }

    /**
     * Created by PreMoveInChecklistCard.show for the checklist button. The layout is kept only for
     * its context; the data is read when the button is clicked.
     */
    ChecklistClickListener(LinearLayout linearLayout, PreMoveInChecklistData preMoveInChecklistData) {
        this.layout = linearLayout;
        this.data = preMoveInChecklistData;
    }
}
