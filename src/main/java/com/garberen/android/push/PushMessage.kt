package com.garberen.android.push

import android.os.Bundle

/**
 * One incoming push, read from the extras it arrives with: "alert" (its headline), "body" (its
 * text), and what it is about: "message_id" for a new message, "type" new_lease_renewal_offer with
 * "lease_renewal_offer_id" for a lease offer. Any other push with an alert is an alert; without
 * one, a general message.
 */
sealed class PushMessage {
    abstract val alert: String?
    abstract val body: String?

    data class NewMessage(val messageId: String, override val alert: String?, override val body: String?) : PushMessage()

    data class LeaseRenewalOffer(val offerId: String, override val alert: String?, override val body: String?) : PushMessage()

    data class AlertMessage(override val alert: String, override val body: String?) : PushMessage()

    data class GeneralMessage(override val alert: String?, override val body: String?) : PushMessage()

    companion object {
        const val EXTRA_ALERT = "alert"
        const val EXTRA_BODY = "body"
        const val EXTRA_TYPE = "type"
        const val EXTRA_MESSAGE_ID = "message_id"
        const val EXTRA_LEASE_RENEWAL_OFFER_ID = "lease_renewal_offer_id"

        @JvmStatic
        fun fromExtras(extras: Bundle): PushMessage {
            val alert = extras.getString(EXTRA_ALERT)
            val body = extras.getString(EXTRA_BODY)
            val messageId = extras.getString(EXTRA_MESSAGE_ID)
            val offerId = extras.getString(EXTRA_LEASE_RENEWAL_OFFER_ID)
            return when {
                PushNotificationType.fromValue(extras.getString(EXTRA_TYPE)) == PushNotificationType.NEW_LEASE_RENEWAL_OFFER
                        && offerId != null -> LeaseRenewalOffer(offerId, alert, body)
                messageId != null -> NewMessage(messageId, alert, body)
                alert != null -> AlertMessage(alert, body)
                else -> GeneralMessage(null, body)
            }
        }
    }
}
