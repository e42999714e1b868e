package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Items the building lends out (GET rentables), with how many of them are free.
 */
data class Rentable(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("instructions") val instructions: String? = null,
    @SerializedName("available_count") val availableCount: Int = 0,
    @SerializedName("total_count") val totalCount: Int = 0
)
