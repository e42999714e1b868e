package com.garberen.android.model

/**
 * A parent entry of the checklist with its child questions. [answer] is the id of the saved
 * answer (null while none is saved), [comment] the answer's value, and [isChecked] whether the
 * entry counts as done.
 */
class ChecklistQuestion(
    val id: String,
    val text: String,
    var answer: String?,
    var comment: String?,
    var isChecked: Boolean,
    val type: SurveyQuestionType?,
    val presetAnswer: String?,
    val sortOrder: Int,
    val choices: List<Option>,
    val children: List<ChildQuestion>
)
