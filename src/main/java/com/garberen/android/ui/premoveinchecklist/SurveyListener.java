/*
 * Callback receiving a position, the answer strings and their ChecklistQuestion.
 */
package com.garberen.android.ui.premoveinchecklist;

import com.garberen.android.model.ChecklistQuestion;

import java.util.List;

public interface SurveyListener {
   void onSurveyAnswered(int position, List<String> answers, ChecklistQuestion question);
}
