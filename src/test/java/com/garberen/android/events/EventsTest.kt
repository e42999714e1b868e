/*
 * Drives the events screen through Robolectric against the StubApi rule, covering the building
 * calendar list, the weekly pager, event details, RSVPs, payments and a refused RSVP, all as
 * resident u1. Each test builds EventsActivity from one of its intent factories, waits until a
 * fragment is attached, and runs layout so that RecyclerView rows exist as child views. Assertions
 * read both the views and the server's state collections, so a passing test shows that a UI action
 * reached the server. Helpers such as openEvent, clickRsvp and details assume activity has already
 * been assigned by openCalendar, openCard or the test itself.
 */
package com.garberen.android.events

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.StubApi.Companion.waitFor
import com.garberen.android.api.ApiHeaders
import com.garberen.android.api.account.UserApi
import com.garberen.android.model.messagable.EventMessagable
import com.garberen.android.ui.events.EventViewModel
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.events.WeekFragment
import com.garberen.android.ui.home.myunit.HomeViewModel
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonUtil
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    /**
     * The rule owns the server state that the tests read and mutate; its waitFor helper polls
     * until a condition holds.
     */
    @get:Rule
    val api = StubApi()

    /**
     * Assigned by openCalendar, openCard or a test directly; any helper that reads it before then
     * fails with an uninitialized-property error.
     */
    private lateinit var activity: EventsActivity

    @Before
    fun signIn() {
        // Runs before every test, so each one starts as u1, whose seeded RSVP and building
        // calendar the assertions expect.
        api.signIn("u1")
    }

    /** Opens the events screen as the drawer does, on the signed-in resident's building calendar. */
    private fun openCalendar(calendarId: String = Application.getInstance().currentBuilding.eventCalendarId) {
        // setup drives the activity through its lifecycle up to resume before any fragment is
        // looked up.
        activity = Robolectric.buildActivity(EventsActivity::class.java, EventsActivity.calendarIntent(Application.getInstance(), calendarId))
            .setup().get()
        // Fragments can be attached after setup returns, so this polls until at least one is
        // present.
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        layout()
    }

    private fun layout() {
        // Drains posted main-looper work first, so pending fragment transactions and adapter
        // updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // A fixed 1080 by 6000 pixel window is tall enough for the RecyclerView to lay out every
        // row of the seeded lists, and rows only exist as children after layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 6000)
        // Idles again for work posted during layout or by the click that preceded it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! makes a missing tag fail the test at this call rather than later.
     */
    private fun fragment(tag: String): Fragment = activity.supportFragmentManager.findFragmentByTag(tag)!!

    private fun rows(recycler: RecyclerView): List<View> =
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.findViewById<View?>(R.id.rowEventName) != null }

    private fun openEvent(name: String) {
        // Matches the row by its exact displayed name; first throws if no row shows it.
        rows(activity.findViewById(R.id.eventsListRecycler)).first { it.findViewById<TextView>(R.id.rowEventName).text == name }.performClick()
        layout()
    }

    /**
     * Resolved again on every read, so it reflects whichever details fragment currently holds that
     * tag, even after a replacement.
     */
    private val details: View get() = fragment("FRAG_TAG_EVENT_DETAILS").requireView()

    private fun clickRsvp() {
        details.findViewById<Button>(R.id.eventDetailsRsvpButton).performClick()
        // Idles so the dialog, sheet or request started by the click is under way before the
        // caller checks or waits.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stateRsvps(): List<String> =
        api.server.state.of("rsvps", api.server.state.resident("u1")).map { it.asJsonObject["event_id"].asString }

    /** The RSVPs that the home screen's RSVP card lists, once the home screen has refreshed the resident. */
    private fun homeRsvpCard(): List<String> {
        // Constructs a HomeViewModel directly and refreshes it, which replaces the Application's
        // current user.
        HomeViewModel(UserApi.create(), Branding(Application.getInstance())).refresh()
        val before = Application.getInstance().currentUser
        // Compares by identity: a refreshed user is a new object even when its fields match, so
        // this waits until the refresh has landed.
        waitFor { Application.getInstance().currentUser !== before }
        return Application.getInstance().currentUser.rsvps.map { it.eventName }
    }

    private fun latestMaterialDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun theBuildingCalendarListsItsEventsUnderTheFeaturedOne() {
        openCalendar()
        val recycler = activity.findViewById<RecyclerView>(R.id.eventsListRecycler)
        // The expected order is the order the app shows, with the featured event first, not a
        // sorted one.
        assertEquals(listOf("Summer BBQ", "Wine Tasting", "Pool Party", "Farmers Market", "Sunrise Yoga", "Movie Night", "Book Club"),
            rows(recycler).map { it.findViewById<TextView>(R.id.rowEventName).text.toString() })
        assertEquals("Featured Event", activity.findViewById<TextView>(R.id.eventFeatured).text)
        assertEquals("Summer BBQ", activity.findViewById<TextView>(R.id.featuredEventNameText).text)
        // The seeded RSVP shows on its row.
        assertEquals(View.VISIBLE, rows(recycler).last().findViewById<View>(R.id.rowEventRsvped).visibility)
    }

    @Test
    fun aWeeklyCalendarPagesBetweenItsWeeks() {
        // c2 is a weekly calendar, so the screen shows the week pager and an "Upcoming Event"
        // header instead of the featured one.
        openCalendar("c2")
        val pager = activity.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
        assertEquals("Upcoming Event", activity.findViewById<TextView>(R.id.eventFeatured).text)
        fun page(): View {
            layout()
            // For a page that already exists, instantiateItem returns its fragment, so this reads
            // the visible week.
            return (pager.adapter!!.instantiateItem(pager, pager.currentItem) as WeekFragment).requireView()
        }
        fun eventsOnPage() = page().findViewById<RecyclerView>(R.id.weekEventsRecycler).adapter!!.itemCount

        assertEquals("June 1 - June 7", page().findViewById<TextView>(R.id.weekHeaderText).text)
        // The first week hides its left chevron because there is no earlier page.
        assertEquals(View.INVISIBLE, page().findViewById<View>(R.id.weekChevronLeft).visibility)
        assertEquals(1, eventsOnPage())

        page().findViewById<View>(R.id.weekChevronRight).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("June 8 - June 14", page().findViewById<TextView>(R.id.weekHeaderText).text)
        assertEquals(2, eventsOnPage())

        page().findViewById<View>(R.id.weekChevronRight).performClick()
        // The third week has no events, so its empty view shows, and its right chevron is hidden
        // because it is the last page.
        assertEquals(0, eventsOnPage())
        assertEquals(View.VISIBLE, page().findViewById<View>(R.id.weekEmpty).visibility)
        assertEquals(View.INVISIBLE, page().findViewById<View>(R.id.weekChevronRight).visibility)

        page().findViewById<View>(R.id.weekChevronLeft).performClick()
        // Going back from the last page lands on index 1, the middle week.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun theEventCardOfAMessageOpensItsEvent() {
        // The card carries only an event id and a calendar id, as a message's event card would.
        val card = GsonUtil.gson().fromJson("""{"id": "502", "event_calendar_id": "c1"}""", EventMessagable::class.java)
        activity = Robolectric.buildActivity(EventsActivity::class.java, EventsActivity.eventIntent(Application.getInstance(), card))
            .setup().get()
        // Waits for the details fragment's view specifically, since the event is loaded before its
        // details are shown.
        waitFor { activity.supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_DETAILS")?.view != null }
        layout()
        assertEquals("Wine Tasting", details.findViewById<TextView>(R.id.eventDetailsName).text)
        // The spots-left text is derived by the app from the event's capacity and its existing
        // RSVPs in the server data.
        assertEquals("12 spots left", details.findViewById<TextView>(R.id.eventDetailsSpotsLeft).text)
        assertEquals("Thursday, June 11", details.findViewById<TextView>(R.id.eventDetailsDateDisplay).text)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.eventDetailsRsvpGroup).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.eventDetailsCancelGroup).visibility)
    }

    /**
     * Unlike the message-card test, this waits for any fragment, because an unknown event id leads
     * to the list rather than to details.
     */
    private fun openCard(eventId: String) {
        val card = GsonUtil.gson().fromJson("""{"id": "$eventId", "event_calendar_id": "c1"}""", EventMessagable::class.java)
        activity = Robolectric.buildActivity(EventsActivity::class.java, EventsActivity.eventIntent(Application.getInstance(), card))
            .setup().get()
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        layout()
    }

    @Test
    fun theCardOfAnEventNoLongerInTheCalendarOpensTheList() {
        openCard("999")
        // Event 999 is not among calendar c1's events, so the activity falls back to the list
        // fragment.
        assertTrue(fragment("FRAG_TAG_EVENTS_LIST").isAdded)
    }

    @Test
    fun anRsvpOnAnEventOpenedFromItsCardKeepsOneDetailsPage() {
        openCard("501")
        clickRsvp()
        // Waits for both the server record and the details page switching to its cancel group, so
        // the RSVP has gone all the way round.
        waitFor { "501" in stateRsvps() && details.findViewById<View>(R.id.eventDetailsCancelGroup).visibility == View.VISIBLE }
        layout()
        // After the RSVP refresh exactly one details fragment and one back-stack entry must exist;
        // a second details page would raise either count.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "FRAG_TAG_EVENT_DETAILS" })
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun anotherCalendarIsNotShownWithTheEventsOfTheOneHeldBefore() {
        openCalendar()
        val shown = mutableListOf<String>()
        // Asks the activity-scoped view model, which already holds c1, for c2; observeForever
        // records every emitted calendar id.
        ViewModelProvider(activity)[EventViewModel::class.java].eventCalendar("c2").observeForever { shown += it.id }
        waitFor { shown.isNotEmpty() }
        // A list holding only c2 shows that no stale c1 value was emitted first.
        assertEquals(listOf("c2"), shown)
    }

    @Test
    fun anRsvpWithoutGuestsIsKeptAndShowsOnTheHomeCard() {
        openCalendar()
        openEvent("Summer BBQ")
        clickRsvp()
        // The dialog that follows a successful RSVP is awaited together with the server record.
        waitFor { "501" in stateRsvps() && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppFlags.hasRsvpd())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.eventDetailsCancelGroup).visibility)
        // Sorted because the card's order is not under test; Book Club is u1's seeded RSVP.
        assertEquals(listOf("Book Club", "Summer BBQ"), homeRsvpCard().sorted())
    }

    @Test
    fun anRsvpWithAGuestOptionCountsTheGuests() {
        openCalendar()
        openEvent("Wine Tasting")
        clickRsvp()
        // The guest sheet is a child of the details fragment, so it is found through that
        // fragment's child manager and not the activity's.
        val sheet = (fragment("FRAG_TAG_EVENT_DETAILS").childFragmentManager.findFragmentByTag("guest_options_dialog") as DialogFragment).requireView()
        assertEquals("Guests must be 21 or older.", sheet.findViewById<TextView>(R.id.rsvpGuestAdditionalTv).text)
        val options = sheet.findViewById<LinearLayout>(R.id.guestOptionsContainer)
        // The test expects three guest options for this event and picks the one that adds one
        // guest.
        assertEquals(3, options.childCount)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "Me + 1 guest" }.performClick()

        waitFor { "502" in stateRsvps() }
        val rsvp = api.server.state.of("rsvps", api.server.state.resident("u1")).map { it.asJsonObject }.first { it["event_id"].asString == "502" }
        // Choosing one extra guest stores guests as 1, which counts only the people besides the
        // resident.
        assertEquals(1, rsvp["guests"].asInt)
        assertTrue("Wine Tasting" in homeRsvpCard())
    }

    @Test
    fun cancellingAnRsvpRemovesItFromTheServerAndTheHomeCard() {
        openCalendar()
        openEvent("Book Club")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.eventDetailsCancelGroup).visibility)
        details.findViewById<Button>(R.id.eventDetailsCancelButton).performClick()
        // The cancel button opens a confirmation dialog, and its positive button confirms.
        latestMaterialDialog().getActionButton(WhichButton.POSITIVE).performClick()

        // Two separate waits: first the server removal, then the details page switching back to
        // the RSVP group.
        waitFor { "507" !in stateRsvps() }
        waitFor { details.findViewById<View>(R.id.eventDetailsRsvpGroup).visibility == View.VISIBLE }
        assertTrue(homeRsvpCard().isEmpty())
    }

    @Test
    fun anEventThatNeedsNoRsvpDisablesTheButton() {
        openCalendar()
        openEvent("Farmers Market")
        val button = details.findViewById<Button>(R.id.eventDetailsRsvpButton)
        assertFalse(button.isEnabled)
        assertEquals("No RSVP Needed", button.text)
    }

    @Test
    fun anEventWithAnAgreementAsksForItBeforeTheRsvp() {
        openCalendar()
        openEvent("Pool Party")
        clickRsvp()
        val dialog = latestMaterialDialog()
        assertTrue(dialog.isShowing)
        // Nothing is sent while the agreement dialog is open, so event 503 has no RSVP yet.
        assertFalse("503" in stateRsvps())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        waitFor { "503" in stateRsvps() }
    }

    @Test
    fun aClassThatMustBePurchasedGoesThroughThePaymentSheet() {
        openCalendar()
        openEvent("Sunrise Yoga")
        clickRsvp()
        // The payment fragment is added after the click, so a second layout gives it a view.
        layout()
        val options = fragment("FRAG_TAG_EVENT_PAYMENT")
        assertEquals("Event price: $15.00", options.requireView().findViewById<TextView>(R.id.txtPurchasePrice).text)
        options.requireView().findViewById<View>(R.id.btnPurchase).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The bottom sheet sits in the payment fragment's child manager.
        val sheet = (options.childFragmentManager.findFragmentByTag("FRAG_TAG_PAYMENTS_BOTTOM_SHEET") as DialogFragment).requireView()
        assertEquals("Purchase Drop-in class", sheet.findViewById<TextView>(R.id.bsPaymentTitle).text)
        assertEquals("Instructor: Maya Lin", sheet.findViewById<TextView>(R.id.bsPaymentInfoLine2).text)
        val complete = sheet.findViewById<Button>(R.id.btnComplete)
        assertEquals("Complete RSVP", complete.text)
        complete.performClick()

        // With the safe call, a missing fragment compares as null rather than false, so this waits
        // for a fragment that is still found under the tag but no longer added.
        waitFor { activity.supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT")?.isAdded == false }
        val rsvp = api.server.state.of("rsvps", api.server.state.resident("u1")).map { it.asJsonObject }.first { it["event_id"].asString == "505" }
        // p1 is the purchase option that the sheet completed the RSVP with.
        assertEquals("p1", rsvp["purchase_option_id"].asString)
    }

    @Test
    fun aPaidEventForNonMembersOpensItsPaymentPageWithTheApiHeaders() {
        openCalendar()
        openEvent("Movie Night")
        val webView = fragment("FRAG_TAG_EVENT_PAYMENT_REQUIRED").requireView().findViewById<WebView>(R.id.webViewFragmentWebView)
        // The page URL is built from the server endpoint and event id 506.
        assertEquals(api.server.endpoint() + "api/events/506/payment", shadowOf(webView).lastLoadedUrl)
        // The WebView must carry the same token header that API calls send.
        assertEquals(ApiHeaders.headers()[ApiHeaders.TOKEN], shadowOf(webView).lastAdditionalHttpHeaders[ApiHeaders.TOKEN])
    }

    @Test
    fun aRefusedRsvpShowsTheServersMessageAndChangesNothing() {
        // Setting capacity to 0 on event 501 before opening makes the details show it as full and
        // the server refuse the RSVP.
        api.server.state.find("events", "501").addProperty("capacity", 0)
        openCalendar()
        openEvent("Summer BBQ")
        assertEquals("Full", details.findViewById<TextView>(R.id.eventDetailsSpotsLeft).text)
        clickRsvp()
        // Polls until any toast appears, then checks that its text is the server's message.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("There are not enough spots left", ShadowToast.getTextOfLatestToast())
        assertFalse("501" in stateRsvps())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.eventDetailsRsvpGroup).visibility)
    }
}
