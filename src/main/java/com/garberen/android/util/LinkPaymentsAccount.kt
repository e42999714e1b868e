package com.garberen.android.util

import com.garberen.android.AppFlags
import com.garberen.android.h.account.AuthenticationApi
import com.garberen.android.api.account.unlinkAccount
import com.garberen.android.api.okta.OktaApi
import okhttp3.ResponseBody
import org.json.JSONObject
import p.t

/**
 * Runs only when a user id and access token exist and no resident id is stored yet.
 */
suspend fun linkPaymentsAccount() {
    if (AppFlags.userId == null 
        || AppFlags.accessToken == null
        || AppFlags.residentId != null
    ) return

    val api = AuthenticationApi.instance

    // try once
    var response = unlinkAccount(api, AppFlags.accessToken!!)

    if (response.e()) {
        saveResidentId(response)
        return
    } else if (response.b() != 401) {
        // Only a 401 from b() leads to a token refresh and a second attempt; any other result ends
        // here.
        return
    }

    // try again with a refreshed access token
    if (!refreshToken()) {
        return
    }

    // Reads AppFlags.accessToken again because refreshToken just replaced it; there is no third
    // attempt.
    response = unlinkAccount(api, AppFlags.accessToken!!)

    if (response.e()) {
        saveResidentId(response)
        return
    }
}

private suspend fun refreshToken(): Boolean {
    val response = OktaApi.instance.requestToken(
        grantType = "refresh_token",
        redirectUri = "com.sampleapplication:/",
        scope = "offline_access openid",
        refreshToken = AppFlags.refreshToken!!,
        customAydsClientId = "YOUR_OKTA_CLIENT_ID")

    // Both tokens are stored only when e() is true; getString throws if either key is absent.
    if (response.e()) {
        val json = JSONObject(response.a()?.string())
        val accessToken = json.getString("access_token")
        val refreshToken = json.getString("refresh_token")
        AppFlags.accessToken = accessToken
        AppFlags.refreshToken = refreshToken
    }

    return response.e()
}

private fun saveResidentId(response: t<ResponseBody>) {
    val json = JSONObject(response.a()?.string())
    val residentId = json.getString("resident_id")

    // An empty resident_id leaves AppFlags.residentId null, so a later call tries again.
    if (!residentId.isNullOrEmpty()) {
        AppFlags.residentId = residentId
    }
}
