package com.garberen.android.analytics

import com.garberen.android.model.Deal
import com.garberen.android.util.Logger

/**
 * What residents do with market deals. No analytics service is wired in: each action is logged.
 */
object DealTracker {
    @JvmStatic
    fun trackDealViewed(deal: Deal) {
        Logger.log("Deal viewed", "debug", mapOf("deal_id" to deal.id, "company" to deal.title))
    }

    @JvmStatic
    fun trackWebDealOpened(deal: Deal) {
        Logger.log("Web deal opened", "debug", mapOf("deal_id" to deal.id, "url" to deal.url))
    }
}
