package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * What the rent card shows: a title (e.g. "Rent due May 1") and the amount due, as the API
 * formats it (without the currency sign).
 */
data class RentCardData(
    @SerializedName("title")
    val title: String,
    @SerializedName("amount")
    val amount: String
)
