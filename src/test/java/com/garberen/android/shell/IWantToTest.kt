package com.garberen.android.shell

import com.garberen.android.StubApi
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The "I want to…" menu: each action opens its screen, as the resident's features allow. */
@RunWith(RobolectricTestRunner::class)
class IWantToTest {
    @get:Rule
    val api = StubApi()

    /**
     * Builds the menu from its own intent through create, start and resume; it is a new instance
     * on each call, so no started intent is left over from an earlier tap.
     */
    private fun open() = Robolectric.buildActivity(IWantToActivity::class.java, IWantToActivity.createIntent(
            org.robolectric.RuntimeEnvironment.getApplication())).setup().get()

    @Test
    fun eachActionOpensItsScreen() {
        api.signIn("u1")
        // Maps each action's view id to the activity class its tap must start.
        val actions = mapOf(
                R.id.iWantToActionBulletin to CreateCommunityPostActivity::class.java,
                R.id.iWantToActionMaintenanceRequest to MaintenanceRequestActivity::class.java,
                R.id.iWantToActionReservation to ReservableSpacesActivity::class.java,
                R.id.iWantToActionPayment to ClickPayActivity::class.java,
                R.id.iWantToActionNativePayments to ReactNativeActivity::class.java,
                R.id.iWantToActionVisitor to NewVisitorActivity::class.java,
                R.id.iWantToActionAuthorizedEntrant to NewAuthorizedEntrantActivity::class.java,
                R.id.iWantToActionRegisterPet to PetsActivity::class.java,
                R.id.iWantToActionContactManagement to NewMessageActivity::class.java)
        for ((action, screen) in actions) {
            val menu = open()
            menu.findViewById<android.view.View>(action).performClick()
            // Compares class names, since the started intent names its target by component.
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
            // A successful tap also closes the menu.
            assertTrue(menu.isFinishing)
        }
    }

    @Test
    fun futureResidentIsRefusedMaintenanceVisitorsAndEntrants() {
        api.signIn("u2")
        // For u2, these three actions show a dialog instead of a new screen, and the menu stays
        // open.
        for (action in listOf(R.id.iWantToActionMaintenanceRequest, R.id.iWantToActionVisitor, R.id.iWantToActionAuthorizedEntrant)) {
            val menu = open()
            menu.findViewById<android.view.View>(action).performClick()
            assertNull(shadowOf(menu).nextStartedActivity)
            assertFalse(menu.isFinishing)
            // The latest dialog must still be showing after the tap.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun onlyTheResidentsFeaturesAreOffered() {
        api.signIn("u2")
        val menu = open()
        // For u2, payment is GONE, while visitor stays VISIBLE even though a tap on it is refused.
        assertEquals(android.view.View.GONE, menu.findViewById<android.view.View>(R.id.iWantToActionPayment).visibility)
        assertEquals(android.view.View.VISIBLE, menu.findViewById<android.view.View>(R.id.iWantToActionVisitor).visibility)
    }
}
