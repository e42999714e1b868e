package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The text answers of one checklist entry, posted to user_surveys/{id}/answers.
 */
data class AnswerList(
    @SerializedName("question_id")
    val questionId: String,
    @SerializedName("answers")
    val answers: List<SurveyAnswer>
)
