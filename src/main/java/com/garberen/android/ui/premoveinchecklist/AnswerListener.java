package com.garberen.android.ui.premoveinchecklist;

import java.util.List;

/**
 * Reports a change to the answers of the child question at position, with the parent question's
 * id. isTextType is true while a text answer is still being typed.
 */
public interface AnswerListener {
   void onAnswerChanged(int position, List<String> answers, String questionId, boolean isTextType);
}
