/*
 * Activation check body. Gson writes activationCode as "activation_pin" and hasAcceptedTerms as
 * "has_accepted_terms", and either id may be null.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

data class CheckActivationCodeRequestBody(
    @SerializedName("activation_pin")
    val activationCode: String,

    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("user_request_id")
    val userRequestId: String?,

    @SerializedName("has_accepted_terms")
    val hasAcceptedTerms: Boolean
)
