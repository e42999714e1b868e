package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A kind of market deal (its `type` is what a deal names as its category) and the name of its
 * icon. all() stands for every category.
 */
data class Category(
    @SerializedName("type") private val type: String,
    @SerializedName("icon") private val iconName: String
) {
    fun type(): String = type

    fun iconName(): String = iconName

    companion object {
        private val ALL = Category("All", "icon-all")

        @JvmStatic
        fun all(): Category = ALL
    }
}
