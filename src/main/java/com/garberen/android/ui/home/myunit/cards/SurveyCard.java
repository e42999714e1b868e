/*
 * Inflates the survey card, appends it to the given layout, and sets the survey name and due-by
 * text exactly as SurveyCardData returns them. A click on the start button passes the survey id to
 * onStartClick through SurveyStartListener, and the caller opens the survey.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.SurveyCardData;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/*
  Construction of the survey card for 'My Unit' screen.
*/
public final class SurveyCard {
    public static final SurveyCard INSTANCE = new SurveyCard();

    private SurveyCard() {}

    public static void show(SurveyCardData surveyCardData, LinearLayout linearLayout, Function1<? super String, Unit> onStartClick) {
        Intrinsics.checkNotNullParameter(surveyCardData, "surveyCardData");
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(onStartClick, "onStartClick");
        View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_survey);
        linearLayout.addView(view);
        final TextView name = view.findViewById(ResourceIds.surveyCardName);
        Intrinsics.checkNotNullExpressionValue(name, "view.surveyCardName");
        name.setText(surveyCardData.getName());
        final TextView dueBy = view.findViewById(ResourceIds.surveyCardDueBy);
        Intrinsics.checkNotNullExpressionValue(dueBy, "view.surveyCardDueBy");
        dueBy.setText(surveyCardData.getDueBy());
        final Button surveyStartButton = view.findViewById(ResourceIds.surveyCardStartButton);
        // The survey id is read from surveyCardData when the button is clicked, not when the card
        // is built.
        surveyStartButton.setOnClickListener(new SurveyStartListener(onStartClick, surveyCardData));
    }
}
