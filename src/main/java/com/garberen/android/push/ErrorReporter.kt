package com.garberen.android.push

import android.content.Context
import com.garberen.android.util.Logger

/**
 * Tags crash and error reports with the signed-in user. No reporting service is wired in: the tag
 * goes to the log.
 */
object ErrorReporter {
    var userId: String? = null
        private set

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun setUserId(id: String?) {
        userId = id
        Logger.log("Error reports tagged with user $id", "debug")
    }

    @JvmStatic
    fun clearUserId(id: String?) {
        if (userId == id) {
            userId = null
        }
    }
}
