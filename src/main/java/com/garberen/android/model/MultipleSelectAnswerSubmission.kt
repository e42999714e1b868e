package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The answers of one checklist entry with their chosen options, posted to
 * user_surveys/{id}/answers (an answer with "_destroy" "1" is withdrawn).
 */
data class MultipleSelectAnswerSubmission(
    @SerializedName("question_id")
    val questionId: String,
    @SerializedName("answers")
    val answers: List<MultipleSelectAnswerList>
)
