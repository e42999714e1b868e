/*
 * Click listener that calls onStartClick with the held survey card's id on every click and ignores
 * the function's result.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;

import com.garberen.android.model.SurveyCardData;

import kotlin.jvm.functions.Function1;

final class SurveyStartListener implements View.OnClickListener {
    final Function1 onStartClick;
    final SurveyCardData surveyCard;

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        this.onStartClick.invoke(this.surveyCard.getSurveyId());
    }

    SurveyStartListener(Function1 onStartClick, SurveyCardData surveyCardData) {
        this.onStartClick = onStartClick;
        this.surveyCard = surveyCardData;
    }
}
