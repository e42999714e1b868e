package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The answers of a finished survey, as posted to surveys/{id}/submit.
 */
data class SurveySubmission(
    @SerializedName("answer_results")
    val answerResults: List<AnswerSubmission>
)
