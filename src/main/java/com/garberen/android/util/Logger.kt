/*
 * Sends app log lines to Timber, each prefixed with the current user's id. setUser and clearUser
 * change that shared id. init plants a debug tree only in debug builds, and with no tree planted
 * Timber drops the lines.
 */
package com.garberen.android.util

import android.content.Context
import android.util.Log
import com.garberen.android.model.User
import timber.log.Timber

/**
 * The app's log: Timber's debug tree in debug builds, with the signed-in user's id on each line.
 */
object Logger {
    private var userId: String? = null

    @JvmStatic
    fun init(context: Context) {
        // The tree-count check keeps a second init call from planting a second tree and doubling
        // every line.
        if (DebugUtils.isDebugBuild() && Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
    }

    @JvmStatic
    fun setUser(user: User) {
        userId = user.id
    }

    @JvmStatic
    fun clearUser() {
        userId = null
    }

    @JvmStatic
    @JvmOverloads
    fun log(message: String, level: String = "info", data: Map<String, Any?> = emptyMap()) {
        val line = if (data.isEmpty()) message else "$message $data"
        // An unknown level string, such as "warn", falls back to INFO.
        val priority = when (level) {
            "error" -> Log.ERROR
            "warning" -> Log.WARN
            "debug" -> Log.DEBUG
            else -> Log.INFO
        }
        // Before setUser, or after clearUser, the prefix reads "[user null]".
        Timber.log(priority, "[user %s] %s", userId, line)
    }

    @JvmStatic
    @JvmOverloads
    fun i(message: String, level: String = "info", data: Map<String, Any?> = emptyMap()) = log(message, level, data)

    @JvmStatic
    fun d(throwable: Throwable) = Timber.d(throwable)

    @JvmStatic
    fun warn(message: String) = log(message, "warning")

    @JvmStatic
    fun logWarning(message: String) = log(message, "warning")

    @JvmStatic
    fun error(message: String) = log(message, "error")

    @JvmStatic
    fun logException(throwable: Throwable) = Timber.e(throwable)

    @JvmStatic
    fun logExceptionWithData(throwable: Throwable, key: String, value: String) = Timber.e(throwable, "%s: %s", key, value)
}
