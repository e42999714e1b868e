package com.garberen.android.ui.premoveinchecklist;

import java.util.List;

/**
 * Reports a change to one answer at position, with the answer list and its checked flag.
 */
public interface AnswerListener {
   void onAnswerChanged(int position, List<String> answers, String answer, boolean checked);
}
