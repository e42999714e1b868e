package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A pet registered by the resident (GET pets), with every field that the register and edit forms
 * show.
 */
data class Pet(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("birth_date") val birthDate: String? = null,
    @SerializedName("species") val species: String = "",
    @SerializedName("other_type") val otherType: String? = null,
    @SerializedName("breed") val breed: String? = null,
    @SerializedName("color") val color: String? = null,
    @SerializedName("sex") val sex: String? = null,
    @SerializedName("weight") val weight: String? = null,
    @SerializedName("approx_age") val approxAge: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("special_needs") val special: String? = null,
    @SerializedName("vaccination_date") val vaccinationDate: String? = null,
    @SerializedName("hypoallergenic") val hypoallergenic: Boolean = false,
    @SerializedName("leash_required") val leashRequired: Boolean = false,
    @SerializedName("spayed") val isSpayed: Boolean = false,
    @SerializedName("vaccinated") val vaccinated: Boolean = false,
    @SerializedName("licensed") val licensed: Boolean = false,
    @SerializedName("microchip") val microchip: Boolean = false,
    @SerializedName("vet_name") val vetName: String? = null,
    @SerializedName("vet_phone") val vetPhone: String? = null,
    @SerializedName("allergies") val allergies: String? = null,
    @SerializedName("medications") val medications: String? = null,
    @SerializedName("indoor") val isIndoor: Boolean = false,
    @SerializedName("has_insurance") val hasInsurance: Boolean = false,
    @SerializedName("image_url") val imageUrl: String? = null
)
