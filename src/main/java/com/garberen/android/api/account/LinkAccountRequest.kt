/*
 * Serializes one access token under the JSON key "token"; shared by both account-link calls.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

data class LinkAccountRequest(
    @SerializedName("token")
    val token: String
)
