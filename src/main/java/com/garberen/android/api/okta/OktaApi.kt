/*
 * Requests OAuth tokens with a form-encoded POST through its own Retrofit instance rather than
 * ApiClient's, and leaves the raw Response for the caller to parse.
 */
package com.garberen.android.api.okta

import com.garberen.android.AppFlags
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface OktaApi {
    companion object {
        fun create(): OktaApi {
            val builder = Retrofit.Builder()
            // A null from AppFlags.getOktaEndpoint() falls back to a fixed base, which must end in
            // a slash so that "v1/token" is appended beneath it instead of replacing its last
            // segment.
            builder.baseUrl(AppFlags.getOktaEndpoint() ?: "https://login.example/oauth2/AUTH_SERVER_ID/")
            return builder.build().create(OktaApi::class.java)
        }
    }

    @Headers("accept: application/json",  "cache-control: no-cache", "content-type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("v1/token")
    suspend fun requestToken(@Field("grant_type") grantType: String,
                             @Field("redirect_uri") redirectUri: String,
                             @Field("scope") scope: String,
                             @Field("refresh_token") refreshToken: String,
                             @Query("client_id") clientId: String
    ): Response<ResponseBody>
}
