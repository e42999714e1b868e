/*
 * Drives the sign-in screen from its phone-or-email step into each path it can take: an activation
 * code, an email and password, and a code followed by a choice of property. A signed-in result
 * means the screen finished, started the home screen and set the application's current user. Error
 * tests read the visible error text and check that no user was set or no lookup was sent. The
 * activity is built lazily, so a test can restore a session before it exists.
 */
package com.garberen.android.login

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.StubApi.Companion.waitFor
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.login.AuthenticateActivity
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticateActivityTest {
    @get:Rule
    val api = StubApi()

    /**
     * Built on first access, which lets aRestoredSessionGoesStraightToTheHomeScreen sign in before
     * the screen is created.
     */
    private val activity by lazy { Robolectric.buildActivity(AuthenticateActivity::class.java).setup().get() }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun waitForView(id: Int) = waitFor { activity.findViewById<View>(id) != null }

    /**
     * Null while the error text is hidden, so waiting on a non-null value waits for a shown
     * message.
     */
    private fun error() = activity.findViewById<TextView>(R.id.authenticateErrorText).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun assertSignedInAs(userId: String) {
        // The screen must finish before the started home screen is read.
        waitFor { activity.isFinishing }
        assertEquals(HomeScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(userId, Application.getInstance().currentUser.id)
    }

    private fun enterPhone(phone: String) {
        type(R.id.phoneEmailInput, phone)
        click(R.id.phoneEmailNextButton)
    }

    @Test
    fun signsInByPhoneAndActivationCode() {
        // A number with punctuation reaches the code step, as the bare digits later do.
        enterPhone("(757) 555-0101")
        waitForView(R.id.activationCodeInput)
        type(R.id.activationCodeInput, "12345")
        click(R.id.activationCodeNextButton)
        assertSignedInAs("u1")
    }

    @Test
    fun signsInByEmailAndPassword() {
        // This entry leads to the email and password step instead of a code.
        enterPhone("000-555-1234")
        waitForView(R.id.emailInput)
        type(R.id.emailInput, "ben@example.com")
        type(R.id.passwordInput, "secret2")
        click(R.id.emailSignInButton)
        assertSignedInAs("u2")
    }

    @Test
    fun signsInThroughThePropertyPicker() {
        enterPhone("cora@example.com")
        waitForView(R.id.activationCodeInput)
        type(R.id.activationCodeInput, "24680")
        click(R.id.activationCodeNextButton)
        // The property list must hold two entries; picking the second selects building 102.
        waitFor { activity.findViewById<LinearLayout?>(R.id.propertyList)?.childCount == 2 }
        activity.findViewById<LinearLayout>(R.id.propertyList).getChildAt(1).performClick()
        assertSignedInAs("u3")
        assertEquals("102", Application.getInstance().currentBuilding.id)
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndStaysOnCodeEntry() {
        enterPhone("7575550101")
        waitForView(R.id.activationCodeInput)
        type(R.id.activationCodeInput, "99999")
        click(R.id.activationCodeNextButton)
        waitFor { error() != null }
        assertEquals("That activation code isn't right. Please try again.", error())
        // After the error the code entry is still shown and no user is set.
        assertTrue(activity.findViewById<View>(R.id.activationCodeInput).isShown)
        assertNull(Application.getInstance().currentUser)
    }

    @Test
    fun anUnknownPhoneIsNotFound() {
        enterPhone("7575559999")
        waitFor { error() != null }
        assertEquals("We couldn't find that email or mobile number. Please try again.", error())
    }

    @Test
    fun aRestoredSessionGoesStraightToTheHomeScreen() {
        api.signIn("u2")
        // The restored session finishes the screen during setup, before any input.
        assertTrue(activity.isFinishing)
        assertEquals(HomeScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyPhoneFieldIsRefusedWithoutAsking() {
        // Input of spaces only is refused on the screen without a user_lookup request.
        enterPhone("  ")
        waitFor { error() != null }
        assertEquals(activity.getString(R.string.login_error_phone_email), error())
        assertTrue(api.server.calls().none { it.contains("user_lookup") })
    }
}
