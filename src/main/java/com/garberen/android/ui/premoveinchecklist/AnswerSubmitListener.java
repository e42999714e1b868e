package com.garberen.android.ui.premoveinchecklist;

import com.garberen.android.model.ChildQuestion;

import java.util.List;

/**
 * Reports that a child answer of the checklist entry questionId changed, with all of the entry's
 * child questions. isTextType is true while a text answer is still being typed.
 */
public interface AnswerSubmitListener {
   void onAnswerSubmit(List<ChildQuestion> childQuestions, String questionId, boolean isTextType);
}
