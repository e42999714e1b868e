package com.garberen.android.push

/**
 * Enumerates the types of push notifications.
 */
enum class PushNotificationType {
    /**
     * Lease renewal offer notification.
     */
    NEW_LEASE_RENEWAL_OFFER,
    /**
     * Unknown notification, couldn't be parsed or interpreted.
     */
    UNKNOWN;

    /**
     * A null or unrecognized string yields UNKNOWN, so this lookup never throws.
     */
    companion object {
        /**
         * Extracts value from String.
         */
        fun fromValue(value: String?): PushNotificationType = when(value) {
            "new_lease_renewal_offer" -> NEW_LEASE_RENEWAL_OFFER
            else -> UNKNOWN
        }
    }
}
