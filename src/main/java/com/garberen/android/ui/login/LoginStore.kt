package com.garberen.android.ui.login

import android.content.Context
import androidx.core.content.edit

/**
 * Keeps the ids that a lookup hands out (the user id of a found resident, the request id of a
 * registration) until the activation code is checked.
 */
internal class LoginStore(context: Context) {
    private val preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE)

    fun getUserId(): String? = preferences.getString(KEY_USER_ID, null)

    fun setUserId(userId: String?) = preferences.edit { putString(KEY_USER_ID, userId) }

    fun getUserRequestId(): String? = preferences.getString(KEY_USER_REQUEST_ID, null)

    fun setUserRequestId(userRequestId: String?) = preferences.edit { putString(KEY_USER_REQUEST_ID, userRequestId) }

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_REQUEST_ID = "user_request_id"
    }
}
