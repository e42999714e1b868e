/*
 * Declares the account endpoints as a Retrofit interface. create() asks ApiClient for a Retrofit
 * instance and has it generate an implementation whose suspend methods each send one POST relative
 * to that instance's base URL. The two lookup calls decode into UserLookupResponse, while the rest
 * return the raw body for the caller to parse.
 */
package com.garberen.android.api.account

import com.garberen.android.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * These calls return Response, and a non-2xx status does not throw. Callers check isSuccessful
 * before reading the body, which can be read only once.
 */
interface AuthenticationApi {
    companion object {
        /**
         * Retrofit builds a new proxy on each call, so keep the result and reuse it rather than
         * calling this per request.
         */
        fun create(): AuthenticationApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(AuthenticationApi::class.java)
            return apiService
        }
    }

    @POST("user_lookup/lookup")
    suspend fun lookupUser(@Body userLookupRequest: UserLookupRequest): Response<UserLookupResponse>

    @POST("user_lookup/by_contact_info")
    suspend fun lookupByContactInfo(@Body userLookupRequestPhoneEmail: UserLookupRequestPhoneEmail): Response<UserLookupResponse>

    @POST("user_lookup/check_activation_pin")
    suspend fun checkActivationPin(@Body checkActivationCodeRequestBody: CheckActivationCodeRequestBody): Response<ResponseBody>

    @POST("create_okta_account")
    suspend fun createOktaAccount(@Body oktaRegister: OktaRegisterRequest): Response<ResponseBody>

    /**
     * This reuses OktaRegisterRequest as its body.
     */
    @POST("change_okta_password")
    suspend fun changeOktaPassword(@Body oktaRegister: OktaRegisterRequest): Response<ResponseBody>

    @FormUrlEncoded
    @POST("tokens")
    suspend fun createTokens(@Field("email") email: String, @Field("password") password: String): Response<ResponseBody>

    /**
     * This shares LinkAccountRequest with linkPaymentsAccount.
     */
    @POST("link_okta_account")
    suspend fun linkOktaAccount(@Body linkOktaAccountRequest: LinkAccountRequest): Response<ResponseBody>

    @POST("link_payments_account")
    suspend fun linkPaymentsAccount(@Body linkPaymentsAccountRequest: LinkAccountRequest): Response<ResponseBody>
}
