package com.garberen.android.api

import com.google.gson.annotations.SerializedName

/**
 * The API's plain answer to an action: whether it worked, and a message when it did not.
 */
data class ApiResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("message")
    val message: String? = null
)
