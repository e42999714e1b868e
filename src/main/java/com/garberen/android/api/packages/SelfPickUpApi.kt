/*
 * Declares a single self pick-up checkout call for a package, created from ApiClient.retrofit().
 */
package com.garberen.android.api.packages

import com.garberen.android.api.ApiClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface SelfPickUpApi {
    companion object {
        fun getInstance(): SelfPickUpApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(SelfPickUpApi::class.java)
            return apiService
        }

    }

    /**
     * Returns an unstarted Call, so nothing is sent until the caller executes or enqueues it; the
     * RequestBody is sent as given.
     */
    @POST("packages/{id}/self_pick_up/")
    fun checkOut(@Path("id") packageId: String, @Body body: RequestBody) : Call<com.garberen.android.api.ApiResponse>
}
