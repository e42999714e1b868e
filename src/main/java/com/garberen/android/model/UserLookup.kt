package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * What a resident who can't be found by phone or e-mail tells about themselves; sent under "user"
 * to user_lookup/lookup. The building is null when the lookup offered no choice of buildings.
 */
data class UserLookup(
    @SerializedName("building")
    val building: String?,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("phone")
    val phone: String
)
