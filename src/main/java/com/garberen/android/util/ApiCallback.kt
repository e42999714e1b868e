package com.garberen.android.util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit callback made of two functions: one for any response, one for a failed call.
 */
class ApiCallback<T>(
    private val responseHandler: (Response<T>?) -> Unit,
    private val failureHandler: (Throwable?) -> Unit
) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) = responseHandler(response)

    override fun onFailure(call: Call<T>, t: Throwable) = failureHandler(t)
}
