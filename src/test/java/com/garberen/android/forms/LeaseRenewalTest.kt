/*
 * Drives the lease renewal offer screen for offer lro1 through its buttons and checks both the
 * screen and the offer the server keeps. Each test signs in as u1, builds the activity and waits
 * until its content is visible. stored() reads the offer straight from server state, so assertions
 * see what the requests changed. Accepting and choosing an option both end in a dialog that must
 * show the stored message once; its positive button must then finish the screen.
 */
package com.garberen.android.forms

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.StubApi
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.thefranklinjohnstongroup.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The lease renewal offer lro1 of stubs/data/forms.json against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LeaseRenewalTest {
    @get:Rule
    val api = StubApi()

    /**
     * Assigned in open() after sign-in, so every test starts with a screen whose content is
     * already shown.
     */
    private lateinit var offer: LeaseRenewalOfferActivity

    @Before
    fun open() {
        api.signIn("u1")
        offer = Robolectric.buildActivity(LeaseRenewalOfferActivity::class.java,
            LeaseRenewalOfferActivity.newIntent(RuntimeEnvironment.getApplication(), "lro1")).setup().get()
        // Tests read texts and click buttons inside this content, so they begin only once it is
        // visible.
        settleUntil { offer.findViewById<View>(R.id.leaseRenewalOfferContent).visibility == View.VISIBLE }
    }

    /**
     * Looked up anew at each call, so each assertion reads the record as it stands after the
     * latest request.
     */
    private fun stored(): JsonObject = api.server.state.find("lease_renewal_offers", "lro1")

    /** Confirms the dialog that closes the screen, once it shows the message. */
    private fun confirmDone(message: String) {
        settleUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Collects every view in the dialog's window that shows the message; exactly one must
        // match.
        val shown = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, message, View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, shown.size)
        // The positive button must close the offer screen, not just the dialog.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(offer.isFinishing)
    }

    @Test
    fun acceptingTheOfferRecordsIt() {
        assertEquals("Renew your lease at Franklin Commons", offer.findViewById<TextView>(R.id.leaseRenewalOfferName).text)
        offer.findViewById<Button>(R.id.leaseRenewalOfferAcceptButton).performClick()
        // The expected text is the stored message itself, so the test holds no copy of it.
        confirmDone(stored()["accepted_message"].asString)
        assertEquals("accepted", stored()["status"].asString)
    }

    @Test
    fun choosingAnOptionRecordsIt() {
        // Finds the option row by its shown name among the container's children and taps that
        // row's own choose button.
        offer.findViewById<LinearLayout>(R.id.leaseRenewalOfferOptions).children
            .first { it.findViewById<TextView>(R.id.leaseRenewalOptionName).text == "18 months" }
            .findViewById<Button>(R.id.leaseRenewalOptionChooseButton).performClick()
        confirmDone(stored()["option_chosen_message"].asString)
        assertEquals("option_chosen", stored()["status"].asString)
        // Two options are stored, and only the second one is marked chosen.
        assertEquals(listOf(false, true), stored().getAsJsonArray("options").map { it.asJsonObject["chosen"].asBoolean })
    }

    @Test
    fun askingManagementOpensANewMessageAboutTheOffer() {
        offer.findViewById<Button>(R.id.leaseRenewalOfferAskButton).performClick()
        // nextStartedActivity both returns the started intent and removes it from the queue.
        val intent = shadowOf(offer).nextStartedActivity
        assertEquals(NewMessageActivity::class.java.name, intent.component!!.className)
        assertEquals("lro1", intent.getStringExtra("EXTRA_LEASE_RENEWAL_OFFER_ID"))
    }

    @Test
    fun anOfferAlreadyAnsweredElsewhereShowsTheServersRefusal() {
        // Marking the stored offer accepted before the tap is what makes the request meet an offer
        // already answered; the screen then closes and shows the refusal as a toast.
        stored().addProperty("status", "accepted")
        offer.findViewById<Button>(R.id.leaseRenewalOfferAcceptButton).performClick()
        settleUntil { offer.isFinishing }
        assertEquals("This offer was already answered", ShadowToast.getTextOfLatestToast())
    }
}
