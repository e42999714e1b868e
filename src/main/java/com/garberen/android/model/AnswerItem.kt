package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * One saved answer to withdraw: its id and question, with "_destroy" set to "1".
 */
data class AnswerItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("question_id")
    val questionId: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("_destroy")
    val destroy: String
)
