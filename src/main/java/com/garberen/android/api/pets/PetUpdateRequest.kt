/*
 * Wraps a PetUpdate under the "pet" key, the same shape as the registration body.
 */
package com.garberen.android.api.pets;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.PetUpdate;

data class PetUpdateRequest(
    @SerializedName("pet")
    val petUpdate: PetUpdate
)
