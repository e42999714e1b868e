/*
 * UI tests for the My Unit cards of HomeScreenActivity, run against the StubServer's records for a
 * signed-in resident. openHome signs in and builds the activity, and settle waits until the server
 * has logged a given number of GET /users/current calls and the swipe refresh has stopped, so the
 * cards show that answer. Helpers find a card by its title across the active and inactive layouts,
 * rows inside it by row title, and drive Material Dialogs through the latest dialog that
 * Robolectric records. Tests change records through api.server.state, then check both the rows
 * shown and the server's records or call log.
 */
package com.garberen.android.cards

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.premoveinchecklist.PreMoveInSurveyActivity
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.thefranklinjohnstongroup.R
import com.github.gcacace.signaturepad.views.SignaturePad
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The My Unit cards on the home screen, against the stand-in's records of the signed-in resident. */
@RunWith(RobolectricTestRunner::class)
class MyUnitCardsTest {
    /**
     * Starts the server before each test and stops it after, so records changed by one test do not
     * carry into the next.
     */
    @get:Rule
    val api = StubApi()

    /**
     * Set by openHome; every view helper reads it, so openHome must run first in each test.
     */
    private lateinit var home: HomeScreenActivity

    private fun openHome(resident: String = "u1") {
        api.signIn(resident)
        home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // The activity loads users/current once on creation, so one logged call means its first
        // answer has arrived.
        settle(1)
    }

    /** Waits until the home screen has shown the answer of its n-th users/current. */
    private fun settle(refreshes: Int, more: () -> Boolean = { true }) = StubApi.waitFor {
        // The count covers every users/current call since the server started, so settle(2) after
        // an action waits for the reload that action triggers; more lets a caller add its own
        // condition.
        api.server.calls().count { it == "GET /users/current" } >= refreshes &&
            !home.findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout).isRefreshing && more()
    }

    private fun children(layout: LinearLayout) = (0 until layout.childCount).map { layout.getChildAt(it) }

    /**
     * Searches both layouts because a card may sit in either; first throws NoSuchElementException
     * when no card has that title.
     */
    private fun card(@StringRes title: Int): View =
        listOf(ResourceIds.activeCardsLayout, ResourceIds.inactiveCardsLayout).flatMap { children(home.findViewById(it)) }
            .first { it.findViewById<TextView>(ResourceIds.myUnitCardTitle)?.text == home.getString(title) }

    /**
     * Titles in display order, so tests can compare whole lists, including their order.
     */
    private fun rowTitles(@StringRes card: Int) =
        children(card(card).findViewById(ResourceIds.myUnitCardRowLayout)).map { it.findViewById<TextView>(ResourceIds.myUnitCardRowTitle).text.toString() }

    private fun row(@StringRes card: Int, title: String): View =
        children(card(card).findViewById(ResourceIds.myUnitCardRowLayout))
            .first { it.findViewById<TextView>(ResourceIds.myUnitCardRowTitle).text.toString() == title }

    /**
     * Tests check whether this button is shown to tell which rows offer removal.
     */
    private fun options(@StringRes card: Int, title: String): View = row(card, title).findViewById(ResourceIds.myUnitCardRowOptionsButton)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * itemClicked picks the list item at that index as a tap would.
     */
    private fun pickListItem(index: Int) = (latestDialog().getListAdapter() as PlainListDialogAdapter).itemClicked(index)

    private fun confirmDialog() = latestDialog().getActionButton(WhichButton.POSITIVE).performClick()

    /**
     * Review cards are told apart by their tag, among the direct children of the active layout
     * only.
     */
    private fun reviewCards() = home.findViewById<View>(ResourceIds.activeCardsLayout).findViewsWithTagOf("MaintenanceReviewCard")

    private fun View.findViewsWithTagOf(tag: String) =
        children(this as LinearLayout).filter { it.tag == tag }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next started
     * activity, or null.
     */
    private fun nextStarted(): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun listCardsShowTheResidentsRecords() {
        openHome()
        // The expected order matches the order of the seeded records for u1.
        assertEquals(listOf("Grace Hopper", "Alan Kay"), rowTitles(R.string.my_unit_card_title_guests))
        assertEquals(listOf("Tom Reed (Dog Walkers)", "Rosa Diaz (Clean Co)"), rowTitles(R.string.my_unit_card_title_authorized_entrants))
        // an entrant without an expiry has none to give
        assertEquals(listOf("Tom Reed"), Application.getInstance().currentUser.authorizedEntrants.filter { it.expiresAt == null }.map { it.name })
        assertEquals(listOf("UPS", "FedEx"), rowTitles(R.string.my_unit_card_title_packages))
        assertEquals(2, rowTitles(R.string.my_unit_card_title_maintenance_requests).size)
        val rent = row(R.string.my_unit_card_title_rent, "Rent due May 1")
        // The subtitle carries the amount with two decimals.
        assertEquals("$1250.00", rent.findViewById<TextView>(ResourceIds.myUnitCardRowSubtitle).text.toString())
        assertEquals(1, reviewCards().size)
    }

    @Test
    fun onlyGuestsAndEntrantsNotYetCheckedInCanBeRemoved() {
        openHome()
        // Grace Hopper's row offers removal and Alan Kay's does not; the same split holds for the
        // two entrants below.
        assertTrue(options(R.string.my_unit_card_title_guests, "Grace Hopper").isShown)
        assertFalse(options(R.string.my_unit_card_title_guests, "Alan Kay").isShown)
        assertTrue(options(R.string.my_unit_card_title_authorized_entrants, "Rosa Diaz (Clean Co)").isShown)
        assertFalse(options(R.string.my_unit_card_title_authorized_entrants, "Tom Reed (Dog Walkers)").isShown)
    }

    @Test
    fun deletingAGuestRemovesItsRow() {
        openHome()
        options(R.string.my_unit_card_title_guests, "Grace Hopper").performClick()
        confirmDialog()
        // The delete goes over the network, so the test waits until the row list is exactly the
        // remaining guest.
        StubApi.waitFor { rowTitles(R.string.my_unit_card_title_guests) == listOf("Alan Kay") }
        assertEquals(null, api.server.state.find("entrants", "e1"))
        assertEquals(home.getString(R.string.message_my_unit_visitor_delete_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingAnAuthorizedEntrantRemovesItsRow() {
        openHome()
        options(R.string.my_unit_card_title_authorized_entrants, "Rosa Diaz (Clean Co)").performClick()
        confirmDialog()
        StubApi.waitFor { rowTitles(R.string.my_unit_card_title_authorized_entrants) == listOf("Tom Reed (Dog Walkers)") }
        assertEquals(null, api.server.state.find("entrants", "e3"))
    }

    @Test
    fun aDeleteThatTheServerRefusesKeepsTheRow() {
        openHome()
        // Removing the record on the server first makes the delete fail there; the app must show
        // the failure toast and keep both rows.
        api.server.state.remove("entrants", "e1")
        options(R.string.my_unit_card_title_guests, "Grace Hopper").performClick()
        confirmDialog()
        StubApi.waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.message_delete_action_failure) }
        assertEquals(listOf("Grace Hopper", "Alan Kay"), rowTitles(R.string.my_unit_card_title_guests))
    }

    @Test
    fun deletingAReservationRemovesItsRow() {
        val reservation = com.google.gson.JsonObject().apply {
            addProperty("id", "res9"); addProperty("resident_id", "u1"); addProperty("user_id", "u1")
            addProperty("reservable_space_id", "s1"); addProperty("reservable_space_name", "Party Room")
            addProperty("starts_at", "2026-07-01T18:00:00.000+0000"); addProperty("ends_at", "2026-07-01T20:00:00.000+0000")
        }
        // Added before openHome so the first users/current answer already includes the
        // reservation.
        api.server.state.add("reservations", reservation)
        openHome()
        options(R.string.my_unit_card_title_reservations, "Party Room").performClick()
        // The item at index 1 of this row's options removes the reservation; for the RSVP row
        // below it is index 0.
        pickListItem(1)
        StubApi.waitFor { "Party Room" !in rowTitles(R.string.my_unit_card_title_reservations) }
        assertEquals(null, api.server.state.find("reservations", "res9"))
    }

    @Test
    fun removingAnRsvpRemovesItsRow() {
        openHome()
        val event = rowTitles(R.string.my_unit_card_title_event_rsvped).first()
        options(R.string.my_unit_card_title_event_rsvped, event).performClick()
        pickListItem(0)
        StubApi.waitFor { event !in rowTitles(R.string.my_unit_card_title_event_rsvped) }
        // The call log must hold a DELETE on an event's rsvp path.
        assertTrue(api.server.calls().any { it.startsWith("DELETE /events/") && it.endsWith("/rsvp") })
    }

    @Test
    fun submittingAReviewSendsTheRatingAndDropsTheCard() {
        openHome()
        val review = reviewCards().single()
        // Rating and feedback are set directly on the widgets before the submit button is tapped.
        review.findViewById<RatingBar>(ResourceIds.maintenanceReviewCardRatingBar).rating = 4f
        review.findViewById<EditText>(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput).setText("Quick fix")
        review.findViewById<Button>(ResourceIds.maintenanceReviewSubmitButton).performClick()
        StubApi.waitFor { reviewCards().isEmpty() }
        // The server's record m2 now holds the review that was sent.
        val sent = api.server.state.find("maintenance_requests", "m2").getAsJsonObject("review")
        assertEquals(4, sent.get("rating").asInt)
        assertEquals("Quick fix", sent.get("additional_feedback").asString)
        // The local user model drops the review too, not only the card.
        assertTrue(home.app().currentUser.maintenanceReviews.isEmpty())
    }

    @Test
    fun decliningAReviewDropsTheCard() {
        openHome()
        reviewCards().single().findViewById<Button>(ResourceIds.maintenanceReviewDeleteButton).performClick()
        StubApi.waitFor { reviewCards().isEmpty() }
        // Declining sets review_declined on m2 instead of sending a review.
        assertTrue(api.server.state.find("maintenance_requests", "m2").get("review_declined").asBoolean)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signingForAPackageChecksItOut() {
        openHome()
        options(R.string.my_unit_card_title_packages, "UPS").performClick()
        // Idling one second lets the sign-and-submit sheet fragment attach and show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sheet = home.supportFragmentManager.findFragmentByTag("fragment_sign_and_submit")!!.requireView()
        sheet.findViewById<CheckBox>(R.id.checkboxAgree).performClick()
        val pad = sheet.findViewById<SignaturePad>(R.id.signaturePad)
        val t = SystemClock.uptimeMillis()
        // Five touch events 20 ms apart draw a zigzag stroke: x runs 20, 50, 80, 110, 140 while y
        // alternates 20 and 60.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 20f + i * 30f, 20f + (i % 2) * 40f, 0))
        }
        val submit = sheet.findViewById<Button>(R.id.submitSignature)
        // Submit is enabled once the agree box is ticked and a stroke is on the pad.
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Signing triggers a reload of users/current, so the test waits for the second call and
        // for FedEx to be the only package left.
        settle(2) { rowTitles(R.string.my_unit_card_title_packages) == listOf("FedEx") }
        // A positive signature_bytes shows the server recorded a nonempty signature for p1.
        assertTrue(api.server.state.find("packages", "p1").get("signature_bytes").asInt > 0)
    }

    @Test
    fun rentCardOpensThePaymentPortal() {
        openHome()
        val portal = Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.example/franklin-commons"))
        // A resolver is registered for the portal intent so the ACTION_VIEW can resolve under
        // Robolectric; the test then compares only the data URI.
        shadowOf(home.packageManager).addResolveInfoForIntent(portal, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        card(R.string.my_unit_card_title_rent).findViewById<View>(ResourceIds.myUnitCardAddButton).performClick()
        assertEquals(portal.data, nextStarted().data)
    }

    @Test
    fun paymentsCardOpensThePaymentScreen() {
        openHome()
        card(R.string.my_unit_card_title_native_payments).findViewById<View>(ResourceIds.myUnitCardAddButton).performClick()
        // The payments card opens ReactNativeActivity rather than a web page.
        assertEquals(ReactNativeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun surveyCardStartsTheSurvey() {
        openHome()
        home.findViewById<Button>(ResourceIds.surveyCardStartButton).performClick()
        assertEquals(SurveyActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun checklistCardOpensTheChecklistOfTheResidentsUserSurvey() {
        openHome()
        // Read before the click so the extras can be compared with the model's ids.
        val checklist = home.app().currentUser.preMoveInChecklist
        home.findViewById<View>(ResourceIds.preMoveInChecklistButton).performClick()
        val intent = nextStarted()
        assertEquals(PreMoveInSurveyActivity::class.java.name, intent.component!!.className)
        assertEquals(checklist.surveyId, intent.getStringExtra("com.garberen.android.extras.pre_move_in_id"))
        assertEquals(checklist.id, intent.getStringExtra("com.garberen.android.extras.user_pre_move_in_id"))
    }

    @Test
    fun leaseRenewalCardOpensTheOffer() {
        openHome()
        home.findViewById<Button>(ResourceIds.leaseRenewalOfferStartButton).performClick()
        assertEquals(LeaseRenewalOfferActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun moveInCardFetchesTheReportAndOpensIt() {
        openHome()
        home.findViewById<Button>(ResourceIds.moveInReportStartButton).performClick()
        // The button fetches the report before starting the activity, so the test waits; peek
        // leaves the intent queued for nextStarted below.
        StubApi.waitFor { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(MoveInReportRoomActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aFutureResidentsEmptyCardsShowTheirEmptyTextAndNoAddButton() {
        // u2 is seeded as a future resident with empty lists.
        openHome("u2")
        val guests = card(R.string.my_unit_card_title_guests)
        assertEquals(home.getString(R.string.my_unit_card_empty_text_guests_future_resident),
            guests.findViewById<TextView>(ResourceIds.myUnitCardEmptyText).text.toString())
        assertTrue(guests.findViewById<View>(ResourceIds.myUnitCardEmptyText).isShown)
        assertFalse(guests.findViewById<View>(ResourceIds.myUnitCardAddButton).isShown)
        // An empty guests card is placed in the inactive layout.
        assertTrue(children(home.findViewById(ResourceIds.inactiveCardsLayout)).contains(guests))
    }

    /**
     * Casts to the app's own Application class, which holds currentUser.
     */
    private fun Activity.app() = application as com.garberen.android.Application
}
