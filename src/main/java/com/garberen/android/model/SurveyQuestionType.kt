/*
 * Survey question kinds that Gson maps to snake_case names; unlike `QuestionType`, there is no
 * range kind.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

enum class SurveyQuestionType {
    @SerializedName("yes_no")
    YES_NO,
    @SerializedName("free_text")
    FREE_TEXT,
    @SerializedName("multiple_choice")
    MULTIPLE_CHOICE,
    @SerializedName("multiple_select")
    MULTIPLE_SELECT
}
