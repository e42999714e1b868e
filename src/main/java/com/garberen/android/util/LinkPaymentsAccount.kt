package com.garberen.android.util

import com.garberen.android.AppFlags
import com.garberen.android.api.account.AuthenticationApi
import com.garberen.android.api.account.linkPaymentsAccount
import com.garberen.android.api.okta.OktaApi
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Runs only when a user id and access token exist and no resident id is stored yet.
 */
suspend fun linkPaymentsAccount() {
    if (AppFlags.userId == null 
        || AppFlags.accessToken == null
        || AppFlags.residentId != null
    ) return

    val api = AuthenticationApi.create()

    // try once
    var response = api.linkPaymentsAccount(AppFlags.accessToken!!)

    if (response.isSuccessful) {
        saveResidentId(response)
        return
    } else if (response.code() != 401) {
        // Only a 401 leads to a token refresh and a second attempt; any other result ends
        // here.
        return
    }

    // try again with a refreshed access token
    if (!refreshToken()) {
        return
    }

    // Reads AppFlags.accessToken again because refreshToken just replaced it; there is no third
    // attempt.
    response = api.linkPaymentsAccount(AppFlags.accessToken!!)

    if (response.isSuccessful) {
        saveResidentId(response)
        return
    }
}

private suspend fun refreshToken(): Boolean {
    val response = OktaApi.create().requestToken(
        grantType = "refresh_token",
        redirectUri = "com.sampleapplication:/",
        scope = "offline_access openid",
        refreshToken = AppFlags.refreshToken!!,
        clientId = "YOUR_OKTA_CLIENT_ID")

    // Both tokens are stored only on success; getString throws if either key is absent.
    if (response.isSuccessful) {
        val json = JSONObject(response.body()?.string())
        val accessToken = json.getString("access_token")
        val refreshToken = json.getString("refresh_token")
        AppFlags.accessToken = accessToken
        AppFlags.refreshToken = refreshToken
    }

    return response.isSuccessful
}

private fun saveResidentId(response: Response<ResponseBody>) {
    val json = JSONObject(response.body()?.string())
    val residentId = json.getString("resident_id")

    // An empty resident_id leaves AppFlags.residentId null, so a later call tries again.
    if (!residentId.isNullOrEmpty()) {
        AppFlags.residentId = residentId
    }
}
