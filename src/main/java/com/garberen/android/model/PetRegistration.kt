package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A new pet as POST pets takes it: the form, the accepted terms, the photo and the signature (both
 * base64 PNG).
 */
data class PetRegistration(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("name") val name: String,
    @SerializedName("birth_date") val birthDate: String?,
    @SerializedName("species") val species: String,
    @SerializedName("other_type") val otherType: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("weight") val weight: String?,
    @SerializedName("approx_age") val approxAge: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("special_needs") val special: String?,
    @SerializedName("vaccination_date") val vaccinationDate: String?,
    @SerializedName("hypoallergenic") val hypoallergenic: Boolean,
    @SerializedName("leash_required") val leashRequired: Boolean,
    @SerializedName("spayed") val spayedOrNeutered: Boolean,
    @SerializedName("vaccinated") val vaccinated: Boolean,
    @SerializedName("licensed") val licensed: Boolean,
    @SerializedName("microchip") val microchip: Boolean,
    @SerializedName("terms_accepted") val termsAccepted: Boolean,
    @SerializedName("photo") val photo: String?,
    @SerializedName("signature") val signature: String? = null
)
