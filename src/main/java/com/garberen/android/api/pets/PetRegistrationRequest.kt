/*
 * Wraps a PetRegistration so Gson sends it under the "pet" key.
 */
package com.garberen.android.api.pets;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.PetRegistration;

data class PetRegistrationRequest(
    @SerializedName("pet")
    val petRegistration: PetRegistration
)
