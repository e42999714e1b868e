/*
 * Credentials body shared by createAccount and changePassword. Each constructor call also runs
 * AppFlags.init() from the init block.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.AppFlags;

data class OktaRegisterRequest(
    @SerializedName("password")
    val password: String,

    @SerializedName("username")
    val username: String,

    @SerializedName("forgot_pw_email")
    val forgotPwEmail: Boolean
) {
    init {
        AppFlags.init()
    }
}
