package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The answers of one checklist entry to withdraw, posted to user_surveys/{id}/answers.
 */
data class AnswerBatch(
    @SerializedName("question_id")
    val questionId: String,
    @SerializedName("answers")
    val answers: List<AnswerItem>
)
