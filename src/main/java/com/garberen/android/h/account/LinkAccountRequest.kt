package com.garberen.android.h.account;

import com.google.gson.annotations.SerializedName;

data class LinkAccountRequest(
    @SerializedName("token")
    val token: String
)
