/*
 * Shows a menu of shortcut buttons and sends the user to the screen each button stands for.
 * onCreate hides every button whose feature the current user lacks. It then makes the activity the
 * click listener for each IWantToActionView that sits directly in the actions layout. onClick
 * branches on the clicked view's action type, starts the matching screen and then finishes this
 * one. Future residents get a dialog instead for maintenance requests, visitors and authorized
 * entrants, and the menu stays open for them.
 */
package com.garberen.android.ui.home.iwantto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.views.IWantToActionView
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.thefranklinjohnstongroup.R

class IWantToActivity : BaseActivity(), View.OnClickListener {

    override val screenName: String = "Actions"

    companion object {
        /**
         * The intent carries no extras, because the screen reads the user and building from
         * Application when it builds itself.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, IWantToActivity::class.java)
        }
    }

    override fun onClick(v: View) {
        // The cast holds only because onCreate attaches this listener to IWantToActionView
        // children alone; any other view passed here would throw ClassCastException.
        when ((v as IWantToActionView).action) {
            IWantToActionView.ActionType.BULLETIN -> {
                startActivity(CreateCommunityPostActivity.createIntent(this))
            }
            IWantToActionView.ActionType.MAINTENANCE_REQUEST -> {
                // Only the exact string "future" is blocked; every other residencyType value opens
                // the maintenance request screen.
                when (Application.getInstance().currentUser.residencyType) {
                    "future" -> {
                        MaterialDialog(this).show {
                            message(R.string.iwt_future_resident_error_msg)
                            positiveButton(R.string.ok)
                        }
                        // Returning here skips the finish() at the end, so the menu stays open
                        // behind the dialog.
                        return
                    }
                    else -> startActivity(MaintenanceRequestActivity.createIntent(this@IWantToActivity))
                }
            }
            IWantToActionView.ActionType.RESERVATION -> {
                startActivity(ReservableSpacesActivity.createIntent(this))
            }
            IWantToActionView.ActionType.PAYMENTS_PORTAL -> {
                val building = Application.getInstance().getCurrentBuilding()
                val urlString = building.paymentPortalUrl

                // The portal URL comes from the current building, not the user, and is handed to
                // whichever installed app handles ACTION_VIEW for it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                // resolveActivity returns null when no app can handle the intent, and calling
                // startActivity then would throw ActivityNotFoundException.
                if(intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    // On failure the URL is logged as an error, and the branch still falls through
                    // to finish(), so the menu closes without opening anything.
                    Logger.log("Unable to open payment portal url. Go fix it.", "error", mapOf("payment_portal_url" to urlString))
                }
            }
            IWantToActionView.ActionType.PAYMENT -> {
                val user = Application.getInstance().currentUser
                val clickpayRedirectUrl = user.clickpayRedirectUrl
                // ClickPayActivity is given the current user's redirect URL rather than a building
                // value.
                val intent = ClickPayActivity.createIntent(this, clickpayRedirectUrl)
                startActivity(intent)
            }
            IWantToActionView.ActionType.VISITOR -> {
                when (Application.getInstance().currentUser.residencyType) {
                    "future" -> {
                        MaterialDialog(this).show {
                            message(R.string.iwt_future_resident_error_msg)
                            positiveButton(R.string.ok)
                        }
                        return
                    }
                    else -> startActivity(NewVisitorActivity.createIntent(this))
                }
            }
            IWantToActionView.ActionType.AUTHORIZED_ENTRANT -> {
                when (Application.getInstance().currentUser.residencyType) {
                    "future" -> {
                        MaterialDialog(this).show {
                            message(R.string.iwt_future_resident_error_msg)
                            positiveButton(R.string.ok)
                        }
                        return
                    }
                    else -> startActivity(NewAuthorizedEntrantActivity.createIntent(this))
                }
            }
            IWantToActionView.ActionType.REGISTER_PET -> {
                startActivity(PetsActivity.createIntent(this))
            }
            IWantToActionView.ActionType.CONTACT_MANAGEMENT -> {
                startActivity(NewMessageActivity.newIntent(this))
            }
            IWantToActionView.ActionType.NATIVE_PAYMENTS -> {
                // The literal "payment" is passed through to ReactNativeActivity.createIntent
                // unchanged.
                startActivity(ReactNativeActivity.createIntent(this, "payment"))
            }
            // A view without an action opens nothing, but finish() still runs and closes the menu.
            null -> {}
        }
        // Every branch reaches this line except the three future-resident early returns.
        finish() //close the activity, we're "navigating"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iwant_to)

        val user = Application.getInstance().currentUser

        // Greet them by name
        val toolbar = findViewById<Toolbar>(R.id.basicToolbar)
        toolbar.title = "Hi ${user.name}"
        // The toolbar's navigation icon acts like the system back button.
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { onBackPressed() }

        // Show action buttons depending on what the user has access to
        findViewById<IWantToActionView>(R.id.iWantToActionMaintenanceRequest).visibility = if(user.hasFeature("maintenance")) View.VISIBLE else View.GONE
        // Each button's visibility follows one feature key on the user, for example "community"
        // for the bulletin button; GONE also removes the button's space from the layout.
        findViewById<IWantToActionView>(R.id.iWantToActionBulletin).visibility = if(user.hasFeature("community")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionReservation).visibility = if(user.hasFeature("reservable_spaces")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionPaymentsPortal).visibility = if(user.hasFeature("payments_portal")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionNativePayments).visibility = if(user.hasFeature("native_payments")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionPayment).visibility = if(user.hasFeature("payments")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionAuthorizedEntrant).visibility = if(user.hasFeature("authorized_entrants")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionVisitor).visibility = if(user.hasFeature("visitors")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionRegisterPet).visibility = if(user.hasFeature("pets")) View.VISIBLE else View.GONE
        findViewById<IWantToActionView>(R.id.iWantToActionContactManagement).visibility = if(user.hasFeature("two_way_messaging")) View.VISIBLE else View.GONE

        // Add onClickListeners to all our action buttons
        val parent = findViewById<LinearLayout>(R.id.iWantToActionsLayout)
        // Only direct children of iWantToActionsLayout are checked, so an action view nested
        // inside another container would get no listener. Hidden buttons are wired as well, but a
        // GONE view cannot be tapped.
        for (button in parent.children.filter { it is IWantToActionView }) {
            button.setOnClickListener(this)
        }
    }
}
