package com.garberen.android.api

import com.garberen.android.util.GsonUtil
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * The outcome of an action whose answer the caller reads as a raw body: success and a message.
 */
data class ApiResult(
    @SerializedName("success")
    val isSuccess: Boolean = false,
    @SerializedName("message")
    val message: String? = null
) {
    companion object {
        /** Reads a raw response body as an ApiResult. */
        @JvmStatic
        fun converter(): Converter<ResponseBody, ApiResult> = Converter { body ->
            body.use { GsonUtil.getGson().fromJson(it.charStream(), ApiResult::class.java) }
        }
    }
}
