/*
 * Creates records through three entry screens and then looks for each record on its home card.
 * submit fills EditTexts by id, taps the submit menu item and waits for the screen to finish.
 * homeCardTexts then builds a new home screen, waits for its users/current GET and for the refresh
 * spinner to stop, and gathers every text under the card with the given title. The card check is
 * what shows that the record came back from the server. The last test submits with no input and
 * expects the screen to stay open, with no request logged.
 */
package com.garberen.android.shell

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A maintenance request, a visitor and an authorized entrant, sent to the stand-in and then on their home cards. */
@RunWith(RobolectricTestRunner::class)
class NewRecordsTest {
    @get:Rule
    val api = StubApi()

    /**
     * Fields are (view id, text) pairs, all set before the click so the screen reads them when it
     * submits.
     */
    private fun <T : Activity> submit(type: Class<T>, vararg fields: Pair<Int, String>): T {
        val screen = Robolectric.buildActivity(type).setup().get()
        for ((id, text) in fields) screen.findViewById<EditText>(id).setText(text)
        shadowOf(screen).clickMenuItem(R.id.action_submit)
        // Finishing is the only sign of success that submit checks.
        StubApi.waitFor { screen.isFinishing }
        return screen
    }

    /** The row texts of a home card, once the home screen has shown users/current. */
    private fun homeCardTexts(@StringRes title: Int): List<String> {
        // A new home screen on each call, so it loads the data as it stands after the submit.
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        StubApi.waitFor {
            // Matches only GET requests to users/current.
            api.server.calls().any { it.startsWith("GET") && it.endsWith("users/current") } &&
                    !home.findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout).isRefreshing
        }
        // Cards can sit in either the active or the inactive layout.
        val cards = listOf(ResourceIds.activeCardsLayout, ResourceIds.inactiveCardsLayout).flatMap { id ->
            home.findViewById<LinearLayout>(id).let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) } }
        }
        // Throws if no card carries that title.
        val card = cards.first { it.findViewById<TextView>(ResourceIds.myUnitCardTitle)?.text == home.getString(title) }
        val texts = mutableListOf<String>()
        // Collects text depth-first from every TextView under the card, without checking
        // visibility.
        fun collect(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(card)
        return texts
    }

    @Test
    fun maintenanceRequestReachesItsCard() {
        api.signIn()
        submit(MaintenanceRequestActivity::class.java, R.id.maintenanceRequestSummaryInput to "Dishwasher won't drain")
        // A substring match, so a row may show more text around the summary.
        assertTrue(homeCardTexts(R.string.my_unit_card_title_maintenance_requests).any { "Dishwasher won't drain" in it })
    }

    @Test
    fun visitorReachesTheGuestsCard() {
        api.signIn()
        submit(NewVisitorActivity::class.java, R.id.newVisitorNameInput to "Katherine Johnson")
        assertTrue(homeCardTexts(R.string.my_unit_card_title_guests).any { "Katherine Johnson" in it })
    }

    @Test
    fun authorizedEntrantReachesItsCard() {
        api.signIn()
        // Company and entry dates are filled as well as the name.
        submit(NewAuthorizedEntrantActivity::class.java, R.id.newEntrantNameInput to "Dorothy Vaughan",
                R.id.newEntrantCompanyInput to "Paws Walkers", R.id.newEntrantEntryDatesInput to "Weekdays")
        assertTrue(homeCardTexts(R.string.my_unit_card_title_authorized_entrants).any { "Dorothy Vaughan" in it })
    }

    @Test
    fun emptyRequestIsNotSent() {
        api.signIn()
        // Built directly, with no field filled.
        val screen = Robolectric.buildActivity(MaintenanceRequestActivity::class.java).setup().get()
        shadowOf(screen).clickMenuItem(R.id.action_submit)
        // The screen stays open, and no maintenance_requests call appears in the server log.
        assertFalse(screen.isFinishing)
        assertFalse(api.server.calls().any { it.endsWith("maintenance_requests") })
    }
}
