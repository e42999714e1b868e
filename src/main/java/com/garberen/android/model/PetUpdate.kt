package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * The edit form's fields as PUT pets/{id} takes them; [imageUrl] carries a newly picked photo as
 * base64 PNG, or null to keep the old one.
 */
data class PetUpdate(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("birth_date") val birthDate: String?,
    @SerializedName("species") val species: String,
    @SerializedName("breed") val breed: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("sex") val sex: String?,
    @SerializedName("weight") val weight: String?,
    @SerializedName("vet_name") val vetName: String?,
    @SerializedName("vet_phone") val vetPhone: String?,
    @SerializedName("vaccination_date") val vaccinationDate: String?,
    @SerializedName("spayed") val isSpayed: Boolean,
    @SerializedName("microchip") val microchip: Boolean,
    @SerializedName("allergies") val allergies: String?,
    @SerializedName("medications") val medications: String?,
    @SerializedName("indoor") val isIndoor: Boolean,
    @SerializedName("has_insurance") val hasInsurance: Boolean,
    @SerializedName("photo") val imageUrl: String?
)
