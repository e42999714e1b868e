package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The resident's pre-move-in checklist as the home card shows it: id is the resident's user survey
 * (its answers, and what dismissing it updates), surveyId the checklist survey itself. The counts
 * come as strings.
 */
data class PreMoveInChecklistData(
    @SerializedName("id")
    val id: String,
    @SerializedName("survey_id")
    val surveyId: String,
    @SerializedName("total_count")
    val totalCount: String,
    @SerializedName("completed_count")
    val completedCount: String
)
