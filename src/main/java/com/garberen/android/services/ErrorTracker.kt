/*
 * Holds the user id and building name for error logging as process-wide state. setUser replaces
 * both values together and logs them, clearUser resets both to null, and init does nothing.
 */
package com.garberen.android.services

import android.content.Context
import com.garberen.android.util.Logger

/**
 * Keeps the user and building that error logs are tagged with.
 */
object ErrorTracker {
    var userId: String? = null
        private set
    var buildingName: String? = null
        private set

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun setUser(userId: String?, buildingName: String?) {
        this.userId = userId
        this.buildingName = buildingName
        Logger.log("Errors tagged with user $userId at $buildingName", "debug")
    }

    @JvmStatic
    fun clearUser() {
        userId = null
        buildingName = null
    }
}
