package com.garberen.android.api.deals

import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.google.gson.annotations.SerializedName

/**
 * The market's answer: the deals open to residents and the categories they fall in.
 */
class DealsResponse(
    @SerializedName("public_deals") private val deals: List<Deal>?,
    @SerializedName("deal_categories") private val categories: List<Category>?
) {
    fun publicDeals(): List<Deal> = deals.orEmpty()

    fun dealCategories(): List<Category> = categories.orEmpty()
}
