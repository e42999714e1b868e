/*
 * Gson model of one building choice, where both id and name may be null.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

data class AvailableBuilding(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("name")
    val name: String? = null
)
