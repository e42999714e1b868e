package com.garberen.android.util

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

/** The message in a failed response's JSON body ("message" or "error"); null when it has none. */
fun Response<*>.errorMessage(): String? {
    val text = try {
        errorBody()?.string()
    } catch (e: IOException) {
        null
    }
    if (text.isNullOrBlank()) return null
    return try {
        val json = JSONObject(text)
        listOf("message", "error").firstOrNull { json.has(it) && !json.isNull(it) }?.let { json.optString(it) }
    } catch (e: JSONException) {
        null
    }
}

@JvmName("errorMessageOf")
fun errorMessage(response: Response<*>): String? = response.errorMessage()
