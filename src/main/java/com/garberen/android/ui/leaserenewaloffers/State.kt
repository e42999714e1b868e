/*
 * Idle means nothing has loaded yet; each other case carries the offer or an optional message,
 * which the screen replaces with its own text when null.
 */
package com.garberen.android.ui.leaserenewaloffers

import com.garberen.android.model.LeaseRenewalOffer

/**
 * What the lease renewal offer screen shows.
 */
sealed class State {
    object Idle : State()

    data class OfferLoaded(val offer: LeaseRenewalOffer) : State()

    data class Accepted(val message: String?) : State()

    data class OptionChosen(val message: String?) : State()

    data class Error(val message: String?) : State()
}
