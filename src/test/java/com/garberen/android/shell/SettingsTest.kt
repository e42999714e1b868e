/*
 * Checks the settings screen for resident u1 through the StubApi rule: the profile texts, changing
 * the photo, notification choices and sign-out. Each test opens settings with openSettings, taps
 * an entry and follows the started intent into the next screen, built by Robolectric. Results
 * between screens are handed back by the test with receiveResult. The server's stored state or
 * call log then confirms what was saved.
 */
package com.garberen.android.shell

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.ui.login.AuthenticateActivity
import com.garberen.android.ui.settings.ChangePhotoActivity
import com.garberen.android.ui.settings.NotificationSettingsActivity
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.thefranklinjohnstongroup.R
import java.io.File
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

/** The settings screen and the screens it opens, against the stand-in's signed-in resident. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule
    val api = StubApi()

    /**
     * Signs in before building, so the screen reads that resident on create.
     */
    private fun openSettings(resident: String = "u1"): SettingsActivity {
        api.signIn(resident)
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    @Test
    fun showsTheResidentsProfile() {
        val settings = openSettings()
        assertEquals("Ada Moss", settings.findViewById<TextView>(R.id.settingsNameText).text.toString())
        assertEquals("ada@example.com", settings.findViewById<TextView>(R.id.settingsEmailText).text.toString())
        // auth_provider "null": nobody to reset a password with
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settingsResetPassword).visibility)
    }

    @Test
    fun changesThePhoto() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.settingsChangePhoto).performClick()
        // Change photo is started for a result.
        val opened = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ChangePhotoActivity::class.java.name, opened.intent.component!!.className)

        val change = Robolectric.buildActivity(ChangePhotoActivity::class.java, opened.intent).setup().get()
        change.findViewById<View>(R.id.changePhotoChooseButton).performClick()
        val pick = shadowOf(change).nextStartedActivityForResult
        assertEquals(ImageSourceActivity::class.java.name, pick.intent.component!!.className)
        // Writes a 40×40 red JPEG into the cache, so the chooser's result points at a real file.
        val photo = File(change.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // Returns the file's Uri under RESULT_DATA_URI, the extra the change screen reads from the
        // source picker.
        shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("RESULT_DATA_URI", Uri.fromFile(photo)))
        val save = change.findViewById<Button>(R.id.changePhotoSaveButton)
        // Waits until Save is enabled before tapping it.
        StubApi.waitFor { save.isEnabled }
        save.performClick()
        StubApi.waitFor { change.isFinishing }

        // A finished save reports RESULT_OK to settings.
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        val avatarUrl = Application.getInstance().currentUser.avatarUrl
        // The new avatar URL must sit under the server's api/avatars/u1- path.
        assertTrue(avatarUrl, avatarUrl.startsWith(api.server.endpoint() + "api/avatars/u1-"))
        assertTrue(api.server.calls().any { it.endsWith("users/current/avatar") })
    }

    @Test
    fun notificationSettingsShowAndSaveTheResidentsChoices() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.settingsNotification).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(NotificationSettingsActivity::class.java.name, opened.component!!.className)

        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java, opened).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.notificationSettingsList)
        // The list is loaded once it holds four switches.
        StubApi.waitFor { list.childCount == 4 }
        // Switches are found by tag; the events switch starts unchecked.
        val events = list.findViewWithTag<SwitchCompat>("events")
        assertFalse(events.isChecked)
        events.performClick()
        // The tap saves at once: u1's notification_settings record gains events under chosen.
        StubApi.waitFor { api.server.state.find("notification_settings", "u1")?.getAsJsonObject("chosen")?.has("events") == true }

        // A second screen from the same intent must show the saved choice as checked.
        val reopened = Robolectric.buildActivity(NotificationSettingsActivity::class.java, opened).setup().get()
        val list2 = reopened.findViewById<LinearLayout>(R.id.notificationSettingsList)
        StubApi.waitFor { list2.childCount == 4 }
        assertTrue(list2.findViewWithTag<SwitchCompat>("events").isChecked)
    }

    @Test
    fun signsOutToLogin() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.settingsSignOut).performClick()
        // Sign-out starts the login screen, read here through the application's shadow.
        val next = shadowOf(settings.application).nextStartedActivity
        assertEquals(AuthenticateActivity::class.java.name, next.component!!.className)
        // Sign-out also clears the current user.
        assertEquals(null, Application.getInstance().currentUser)
    }
}
