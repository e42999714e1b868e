/*
 * Loads one lease renewal offer by id through LeaseRenewalOffersViewModel and renders the screen
 * from the observed State values. OfferLoaded fills in the terms and the option rows. Accepted and
 * OptionChosen show a dialog that finishes the screen, and Error shows a toast and finishes. The
 * progress bar shows while the view model is loading or while the state is still Idle, so each of
 * the two observers checks the other's value. The view model outlives a recreated activity, so the
 * offer is only requested while the state is Idle.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.model.LeaseRenewalOffer
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.inflate
import com.garberen.android.util.setTextOrHide
import com.garberen.android.util.toastNetworkError
import com.garberen.thefranklinjohnstongroup.R

/**
 * One lease renewal offer: its terms, accepting it as offered or choosing one of its options, and
 * asking management about it in a new message.
 */
class LeaseRenewalOfferActivity : BaseActivity() {

    override val screenName = "Lease Renewal Offer"

    private val viewModel: LeaseRenewalOffersViewModel by lazy {
        ViewModelProviders.of(this).get(LeaseRenewalOffersViewModel::class.java)
    }

    /**
     * Lazy because these views exist only after setContentView.
     */
    private val progress by lazy { findViewById<ProgressBar>(R.id.leaseRenewalOfferProgress) }
    private val content by lazy { findViewById<View>(R.id.leaseRenewalOfferContent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renewal_offer)

        findViewById<Toolbar>(R.id.basicToolbar).apply {
            setTitle(R.string.lease_renewal_offer_title)
            setNavigationOnClickListener { finish() }
        }

        val offerId = intent.getStringExtra(EXTRA_OFFER_ID)
        // Without an offer id there is nothing to load, so the screen closes.
        if (offerId == null) {
            finish()
            return
        }

        // Both observers compute the same visibility because either value can change alone; for
        // example, loading false with the state still Idle keeps the spinner showing.
        viewModel.loading.observe(this, Observer { loading ->
            progress.isVisible = loading || viewModel.viewState.value is State.Idle
        })
        viewModel.viewState.observe(this, Observer { state ->
            progress.isVisible = state is State.Idle || viewModel.loading.value == true
            when (state) {
                is State.OfferLoaded -> showOffer(state.offer)
                is State.Accepted -> showDone(state.message ?: getString(R.string.lease_renewal_offer_accepted))
                is State.OptionChosen -> showDone(state.message ?: getString(R.string.lease_renewal_offer_option_chosen))
                is State.Error -> {
                    toastNetworkError(state.message)
                    finish()
                }
                else -> Unit
            }
        })
        // A null message means the server could not be reached.
        viewModel.errorMessage.observe(this, Observer { message -> toastNetworkError(message) })

        // A recreated activity gets back the same view model, whose state is already past Idle, so
        // the offer is not requested again.
        if (viewModel.viewState.value is State.Idle) {
            viewModel.loadOffer(offerId)
        }
    }

    private fun showOffer(offer: LeaseRenewalOffer) {
        // A missing status counts as pending, and only a pending offer shows the accept and choose
        // buttons.
        val pending = offer.status == null || offer.status == "pending"
        content.isVisible = true
        findViewById<TextView>(R.id.leaseRenewalOfferName).setTextOrHide(offer.title)
        findViewById<TextView>(R.id.leaseRenewalOfferDueBy).setTextOrHide(
            offer.dueBy?.let { getString(R.string.lease_renewal_offer_due_by, it) }
        )
        findViewById<TextView>(R.id.leaseRenewalOfferDescription).setTextOrHide(offer.description)
        // Only accepted and option_chosen map to a label; every other status, pending included,
        // passes null.
        findViewById<TextView>(R.id.leaseRenewalOfferStatus).setTextOrHide(
            when (offer.status) {
                "accepted" -> getString(R.string.lease_renewal_offer_status_accepted)
                "option_chosen" -> getString(R.string.lease_renewal_offer_status_option_chosen)
                else -> null
            }
        )

        val options = findViewById<LinearLayout>(R.id.leaseRenewalOfferOptions)
        // Cleared first because showOffer runs on each OfferLoaded, which would otherwise add the
        // option rows twice.
        options.removeAllViews()
        offer.options.forEach { option ->
            options.addView(options.inflate(R.layout.row_lease_renewal_option).apply {
                findViewById<TextView>(R.id.leaseRenewalOptionName).text = option.name
                findViewById<TextView>(R.id.leaseRenewalOptionDescription).setTextOrHide(option.description)
                findViewById<TextView>(R.id.leaseRenewalOptionChosen).isVisible = option.isChosen
                findViewById<Button>(R.id.leaseRenewalOptionChooseButton).apply {
                    isVisible = pending
                    // Each row's button chooses its own option by id.
                    setOnClickListener { viewModel.chooseOption(option.id) }
                }
            })
        }

        // Like the choose buttons, accept is shown only while the offer is pending.
        findViewById<Button>(R.id.leaseRenewalOfferAcceptButton).apply {
            isVisible = pending
            setOnClickListener { viewModel.acceptSelectedOffer() }
        }
        findViewById<Button>(R.id.leaseRenewalOfferAskButton).setOnClickListener {
            // Opens a new message with the offer's title as the subject and passes the offer id
            // along with it.
            startActivity(NewMessageActivity.newIntentWithSubject(this, offer.title, offer.id))
        }
    }

    private fun showDone(message: String) {
        MaterialDialog(this).show {
            message(text = message)
            positiveButton(R.string.ok) { finish() }
            // The dialog can't be cancelled, so OK, which finishes the screen, is the only way
            // out.
            cancelable(false)
        }
    }

    companion object {
        private const val EXTRA_OFFER_ID = "com.garberen.android.extras.lease_renewal_offer_id"

        fun newIntent(context: Context, leaseRenewalOfferId: String): Intent =
            Intent(context, LeaseRenewalOfferActivity::class.java).putExtra(EXTRA_OFFER_ID, leaseRenewalOfferId)

        /**
         * Builds the same intent as newIntent.
         */
        fun createIntent(context: Context, leaseRenewalOfferId: String): Intent = newIntent(context, leaseRenewalOfferId)
    }
}
