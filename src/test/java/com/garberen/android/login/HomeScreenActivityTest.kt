/*
 * Checks the home screen of a signed-in resident: building tiles and their item pages, the terms
 * screen for a resident who has not signed, the launcher switch, the refresh after an update, a
 * revoked session and the drawer. start() builds the screen and waits until the current-user
 * request was made. The test runtime does not launch started activities, so follow() checks the
 * started class and builds it by hand. RecyclerViews are measured and laid out before a click,
 * since rows exist only after layout.
 */
package com.garberen.android.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.StubApi.Companion.waitFor
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.bulletin.BulletinActivity
import com.garberen.android.ui.home.deals.MarketActivity
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemsActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.model.BuildingBranding
import com.garberen.android.ui.login.AuthenticateActivity
import com.garberen.android.util.Branding
import com.garberen.thefranklinjohnstongroup.R
import com.mikepenz.materialdrawer.R as DrawerR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeScreenActivityTest {
    @get:Rule
    val api = StubApi()

    @Before
    fun signIn() {
        api.signIn("u1")
    }

    private fun start(): HomeScreenActivity {
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java, HomeScreenActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Waits until the current-user request was recorded before the test looks at the screen.
        waitFor { api.server.calls().any { it.endsWith("users/current") } }
        return home
    }

    private fun RecyclerView.clickRow(text: String) {
        // Unspecified measure specs, then a 1000 by 2000 layout, make the list create its rows so
        // childCount covers them.
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        (0 until childCount).map { getChildAt(it) }
            .first { row -> row.hasText(text) }
            .performClick()
    }

    private fun android.view.View.hasText(text: String): Boolean =
        ArrayList<android.view.View>().also { findViewsWithText(it, text, android.view.View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Takes the start off the queue and fails if it is not the expected screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun showsTheBuildingsTilesAndATileOpensItsItemsAndAnItemItsPage() {
        // Removes the subtitle of the third item of the first tile in building 101.
        api.server.state.building("101").getAsJsonArray("building_tiles")[0].asJsonObject
            .getAsJsonArray("tile_items")[2].asJsonObject.remove("subtitle")
        api.signIn("u1")
        val home = start()
        val tiles = home.findViewById<RecyclerView>(R.id.buildingTilesRecycler)
        // Building 101 shows two tiles.
        waitFor { tiles.adapter!!.itemCount == 2 }

        tiles.clickRow("Neighborhood guide")
        val items = follow(home, TileItemsActivity::class.java)
        assertEquals("Neighborhood guide", items.title.toString())
        // a row that showed an item without a subtitle shows the next item's inline content
        val list = items.findViewById<RecyclerView>(R.id.tileItemsRecycler)
        // The unchecked cast allows createViewHolder and bindViewHolder to be called directly.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(list, 0)
        // Item 2 has no subtitle, so its subtitle view is hidden.
        adapter.bindViewHolder(row, 2)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.tile_item_subtitle).visibility)
        // Rebinding the same holder to item 1 must show the subtitle again, so binding cannot
        // leave GONE behind.
        adapter.bindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.tile_item_subtitle).visibility)

        items.findViewById<RecyclerView>(R.id.tileItemsRecycler).clickRow("Coffee")
        val page = follow(items, TileItemActivity::class.java)
        assertEquals("Coffee", page.title.toString())
        // lastLoadDataWithBaseURL holds the HTML last handed to the web view.
        val shown = shadowOf(page.findViewById<android.webkit.WebView>(R.id.tileItemWebView)).lastLoadDataWithBaseURL
        assertEquals("<h1>Coffee</h1><p>Bean There, 12 Main St.</p>", shown.data)
    }

    @Test
    fun theTermsScreenOpensOverTheHomeOfAResidentWhoHasNotSignedTheLatestTerms() {
        val ada = start()
        // Waits for the terms request and for all calls to end, then idles so any start would be
        // queued; u1 gets none.
        waitFor { api.server.calls().any { it.contains("terms-and-conditions") } && StubApi.noCallsInFlight() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(ada).nextStartedActivity)

        // u2 has not signed the latest terms.
        api.signIn("u2")
        val ben = start()
        waitFor { shadowOf(ben).peekNextStartedActivity() != null }
        val terms = shadowOf(ben).nextStartedActivity
        assertEquals(ReactNativeActivity::class.java.name, terms.component!!.className)
        // The only extra holds the string terms_condition.
        assertEquals(listOf("terms_condition"), terms.extras!!.let { extras -> extras.keySet().map { extras.getString(it) } })
    }

    @Test
    fun afterTheRefreshThePromptSwitchesToTheBuildingsLauncher() {
        val home = start()
        val card = home.findViewById<View>(R.id.shapeshifterPromptCard)
        waitFor { card.visibility == View.VISIBLE }

        home.findViewById<View>(R.id.shapeshifterPromptButton).performClick()
        val packages = home.packageManager
        // Reads the enabled state of a launcher alias of the app.
        fun state(alias: String) = packages.getComponentEnabledSetting(ComponentName(home, "com.garberen.android.$alias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("Building101"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("DefaultLauncher"))

        // a building without its own launcher brings the default one back
        Branding(home).apply { applyBuildingBranding(BuildingBranding(null, null, null, null, "999")) }.acceptShapeshifter()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("Building101"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("DefaultLauncher"))
    }

    @Test
    fun theRefreshAfterAnUpdateClosesItsProgressWhenItFails() {
        // The last progress dialog shown so far.
        fun progress() = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().last()
        // A version code of "0" is how the test brings on the refresh after an update.
        AppFlags.setVersionCode("0")
        // With tokens revoked the refresh fails and the screen finishes; its progress must be
        // closed.
        api.server.state.revokeTokens()
        val refused = start()
        waitFor { refused.isFinishing }
        assertFalse(progress().isShowing)

        api.signIn("u1")
        AppFlags.setVersionCode("0")
        // With the server stopped the request fails another way, and the progress must still
        // close.
        api.server.stop()
        start()
        waitFor { StubApi.noCallsInFlight() && !progress().isShowing }
    }

    @Test
    fun aRevokedSessionLogsOutToTheLoginScreen() {
        api.server.state.revokeTokens()
        val home = start()
        waitFor { home.isFinishing }
        // Read from the application's queue, not the home screen's.
        val next: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthenticateActivity::class.java.name, next.component!!.className)
        assertNull(Application.getInstance().currentUser)
    }

    @Test
    fun theDrawerOpensEachOfItsScreens() {
        val home = start()
        val drawer = home.findViewById<RecyclerView>(DrawerR.id.material_drawer_recycler_view)
        // linkedMapOf keeps the order, so drawer entries are clicked in turn.
        val screens = linkedMapOf(
            R.string.nav_drawer_messages to MessagesActivity::class.java,
            R.string.nav_drawer_bulletin_board to BulletinActivity::class.java,
            R.string.nav_drawer_events to EventsActivity::class.java,
            R.string.nav_drawer_market to MarketActivity::class.java,
            R.string.nav_drawer_settings to SettingsActivity::class.java
        )
        for ((name, screen) in screens) {
            drawer.clickRow(home.getString(name))
            // Each screen is built from its intent and must not finish itself at once.
            assertFalse(follow(home, screen).isFinishing)
        }
    }
}
