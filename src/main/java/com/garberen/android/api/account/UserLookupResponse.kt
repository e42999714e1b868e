/*
 * Gson model of a user lookup reply, with optional ids, branding, message and buildings.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.Branding;

data class UserLookupResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("user_request_id")
    val userRequestId: String?,

    @SerializedName("branding")
    val buildingBranding: Branding?,

    @SerializedName("message")
    val message: String?,

    @SerializedName("available_buildings")
    val availableBuildings: List<AvailableBuilding>?
) {
    /**
     * True only when success is set and userRequestId is neither null nor empty, so a successful
     * reply carrying "" still gives false.
     */
    val hasUserRequestId: Boolean
        get() = success && !userRequestId.isNullOrEmpty()

    /**
     * Same rule as above, applied to userId.
     */
    val hasUserId: Boolean
        get() = success && !userId.isNullOrEmpty()
}
