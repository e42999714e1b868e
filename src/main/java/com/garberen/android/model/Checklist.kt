package com.garberen.android.model

/**
 * The pre-move-in checklist as the screen shows it: one entry per parent question.
 */
class Checklist(val questions: List<ChecklistQuestion>)
