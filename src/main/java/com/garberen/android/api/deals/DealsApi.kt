/*
 * Declares the deals endpoint as a Retrofit interface; createApi builds its implementation from
 * the Retrofit instance that ApiClient supplies.
 */
package com.garberen.android.api.deals

import com.garberen.android.api.ApiClient
import retrofit2.Call
import retrofit2.http.GET

interface DealsApi {

    @GET("deals")
    fun getDeals(): Call<DealsResponse>

    companion object Factory {

        fun createApi(): DealsApi {
            return ApiClient.getRetrofit().create(DealsApi::class.java)
        }

    }

}
