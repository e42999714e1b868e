/*
 * Retrofit endpoints for the current user and the latest terms, created from ApiClient.retrofit();
 * each call returns the raw Response, so callers check the status and read the body themselves.
 */
package com.garberen.android.api.account

import com.garberen.android.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface UserApi {
    companion object {
        fun create(): UserApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(UserApi::class.java)
            return apiService
        }
    }

    @GET("users/current")
    suspend fun getCurrentUserByToken(@Header("X-Mobile-Doorman-Token") accessToken: String): Response<ResponseBody>

    @GET("users/current")
    suspend fun getCurrentUser(): Response<ResponseBody>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segments
     * in the base URL are dropped for this call.
     */
    @GET("/api/terms-and-conditions/latest/{id}")
    suspend fun getLatestTerms(@Path("id") latestTermsId: String): Response<ResponseBody>
}
