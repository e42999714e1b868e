/*
 * Wraps a UserLookup so Gson nests it under the "user" key.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.UserLookup;

data class UserLookupRequest(
    @SerializedName("user")
    val userLookup: UserLookup
)
