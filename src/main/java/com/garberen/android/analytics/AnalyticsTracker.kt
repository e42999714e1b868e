/*
 * Keeps the current user and building ids on one shared instance and adds them to each screen-view
 * line sent to Logger. setUser overwrites both ids, so a screen tracked before it is called logs
 * null ids. init accepts a context and does nothing.
 */
package com.garberen.android.analytics

import android.content.Context
import com.garberen.android.util.Logger

/**
 * Screen-view tracking. No analytics service is wired in: views and the user are logged.
 */
class AnalyticsTracker private constructor() {
    private var userId: String? = null
    private var buildingId: String? = null

    fun trackScreen(screenName: String?) {
        Logger.log("Screen view: $screenName", "debug", mapOf("user_id" to userId, "building_id" to buildingId))
    }

    companion object {
        @JvmField
        val instance = AnalyticsTracker()

        @JvmStatic
        fun init(context: Context) {
        }

        @JvmStatic
        fun setUser(userId: String?, buildingId: String?) {
            instance.userId = userId
            instance.buildingId = buildingId
        }
    }
}
