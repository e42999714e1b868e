package com.garberen.android.api.account

/**
 * The resident's own account endpoints (users/current, the latest terms), as the home screen's
 * view model takes them.
 */
object AccountApi {
    @JvmStatic
    fun getInstance(): UserApi = UserApi.create()
}
