package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A resident's move-in report, as the API sends it.
 */
data class MoveInReport(
    @SerializedName("id")
    val id: String
)
