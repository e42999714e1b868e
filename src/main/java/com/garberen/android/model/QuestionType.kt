/*
 * Question kinds that Gson maps to and from snake_case names, for example "yes_no" to YES_NO.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

enum class QuestionType {
    @SerializedName("yes_no")
    YES_NO,
    @SerializedName("multiple_choice")
    MULTIPLE_CHOICE,
    @SerializedName("multiple_select")
    MULTIPLE_SELECT,
    @SerializedName("range")
    RANGE,
    @SerializedName("free_text")
    FREE_TEXT
}
