package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The survey that the home screen's survey card offers: its id, name and due-by text (shown as the
 * API writes it).
 */
data class SurveyCardData(
    @SerializedName("survey_id")
    val surveyId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("due_by")
    val dueBy: String
)
