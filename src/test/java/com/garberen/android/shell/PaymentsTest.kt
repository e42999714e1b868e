/*
 * Checks the purchase flow's payment sheet and the payments account link. The first test hosts
 * PurchaseOptionsFragment in a bare AppCompatActivity, lays out the window at a fixed size, taps
 * purchase and inspects the bottom sheet added to the fragment's child manager. The other two set
 * AppFlags to an expired access token plus a refresh token, and run linkPaymentsAccount to
 * completion on the test thread with runBlocking. They then read the resulting flags and the
 * server's call log.
 */
package com.garberen.android.shell

import android.os.Looper
import android.view.View.MeasureSpec.EXACTLY
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.garberen.android.AppFlags
import com.garberen.android.StubApi
import com.garberen.android.model.PurchaseOption
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.util.linkPaymentsAccount
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The payment sheet that a purchase option opens, and the payments link that start-up runs. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    @get:Rule
    val api = StubApi()

    @Test
    fun aPurchaseOptionOpensThePaymentSheetWhichCantCompleteWithoutACardOnFile() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // One "Day pass" option at "$10.00"; the arguments also carry the titles, the string ids
        // for price and button, and the no-card text.
        val options = PurchaseOptionsFragment.newInstance(PurchaseOptionsArguments(
            listOf(PurchaseOption("p1", "Day pass", "$10.00")), "Reservation Payment",
            R.string.purchase_options_price_display_reservation, "Guest suite", "Friday", null, null,
            R.string.bs_payment_button_reserve, host.getString(R.string.purchase_options_no_card_text)))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, options).commitNow()
        // Measures and lays out the window at 1080×1920, so the fragment's views have sizes before
        // the click.
        host.window.decorView.apply { measure(1080 or EXACTLY, 1920 or EXACTLY); layout(0, 0, 1080, 1920) }
        options.requireView().findViewById<Button>(R.id.btnPurchase).performClick()
        // Runs the posted work that shows the sheet.
        shadowOf(Looper.getMainLooper()).idle()

        // The sheet is a DialogFragment in the options fragment's child manager, under this tag.
        val sheet = (options.childFragmentManager.findFragmentByTag("FRAG_TAG_PAYMENTS_BOTTOM_SHEET") as DialogFragment).requireView()
        assertEquals("Purchase Day pass", sheet.findViewById<TextView>(R.id.bsPaymentTitle).text)
        assertEquals("No card on file", sheet.findViewById<TextView>(R.id.bsPaymentMethod).text)
        // With no card on file, Complete stays disabled.
        assertFalse(sheet.findViewById<Button>(R.id.btnComplete).isEnabled)
    }

    @Test
    fun thePaymentsLinkRefreshesAnExpiredTokenOnceAndStoresTheResidentId() {
        AppFlags.userId = "u1"
        // With this token, the expected log is link, token refresh, then link again.
        AppFlags.accessToken = "expired"
        AppFlags.refreshToken = "okta-refresh-u1"
        runBlocking { linkPaymentsAccount() }

        assertEquals("PR-1001", AppFlags.residentId)
        // The refresh replaced the stored refresh token.
        assertNotEquals("okta-refresh-u1", AppFlags.refreshToken)
        assertEquals(listOf("link_payments_account", "v1/token", "link_payments_account"),
            api.server.calls().map { it.substringAfterLast(' ').removePrefix("/").removePrefix("oauth2/default/") })
    }

    @Test
    fun aRefusedRefreshEndsThePaymentsLinkWithoutAResidentId() {
        AppFlags.userId = "u1"
        AppFlags.accessToken = "expired"
        AppFlags.refreshToken = "revoked"
        runBlocking { linkPaymentsAccount() }

        assertNull(AppFlags.residentId)
        // Exactly two calls: the failed link and the refused refresh, with no further link
        // attempt.
        assertEquals(2, api.server.calls().size)
    }
}
