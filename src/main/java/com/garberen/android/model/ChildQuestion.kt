package com.garberen.android.model

/**
 * A question shown under a checklist entry. [answer] is the id of the saved answer (null while
 * none is saved) and [comment] the answer's value: the text, "Yes"/"No", or the chosen labels
 * joined by ", ".
 */
class ChildQuestion(
    val id: String,
    val text: String,
    var answer: String?,
    var comment: String?,
    val type: SurveyQuestionType?,
    val presetAnswer: String?,
    val sortOrder: Int,
    val choices: List<Option>
)
