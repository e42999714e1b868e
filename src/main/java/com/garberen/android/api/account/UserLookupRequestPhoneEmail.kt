/*
 * Single-field body that sends one contact string under "contact_info".
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

data class UserLookupRequestPhoneEmail(
    @SerializedName("contact_info")
    val contactInfo: String
)
