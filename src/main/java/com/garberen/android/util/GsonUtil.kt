package com.garberen.android.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The app's one Gson: field names as the API writes them, taken from @SerializedName.
 */
object GsonUtil {
    private val instance: Gson = GsonBuilder().create()

    @JvmStatic
    fun getGson(): Gson = instance

    @JvmStatic
    fun gson(): Gson = instance
}
