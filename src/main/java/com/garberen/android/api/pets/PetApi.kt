/*
 * Pet list, registration, update and deletion endpoints, created from ApiClient.retrofit();
 * listing returns a Call, while the other three are suspend functions that return a Response.
 */
package com.garberen.android.api.pets

import com.garberen.android.api.ApiClient
import com.garberen.android.model.Pet
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PetApi {
    companion object {
        fun create(): PetApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(PetApi::class.java)
            return apiService
        }
    }

    /**
     * The Call must be executed or enqueued before any list is fetched.
     */
    @GET("pets")
    fun listPets(): Call<List<Pet>>

    /**
     * Response<Unit> discards the body, so success is judged by the status code alone.
     */
    @DELETE("pets/{id}")
    suspend fun deletePet(@Path("id") petId: String): Response<Unit>

    @POST("pets")
    suspend fun registerPet(@Body body: PetRegistrationRequest): Response<com.garberen.android.api.ApiResponse>

    @PUT("pets/{id}")
    suspend fun updatePet(@Path("id") ticketId: String, @Body body: PetUpdateRequest): Response<com.garberen.android.api.ApiResponse>
}
