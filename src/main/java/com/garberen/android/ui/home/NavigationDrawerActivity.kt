package com.garberen.android.ui.home

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.model.User
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.bulletin.BulletinActivity
import com.garberen.android.ui.home.deals.MarketActivity
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Branding
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

/**
 * The screens that the navigation drawer leads to. A subclass's layout holds a Toolbar with the id
 * navDrawerToolbar; once the layout is set, the drawer wraps it, with the resident on top and an
 * item per screen. A message put in the intent under "md.extras.snackbar_message" is shown once
 * the screen opens.
 */
abstract class NavigationDrawerActivity : BaseActivity() {
    private var drawer: Drawer? = null
    private var header: AccountHeader? = null

    /** Where this screen's snackbars go. */
    open val snackbarParent: ViewGroup
        get() = getContainerView()

    /** The screen's root view. */
    open fun getContainerView(): ViewGroup = findViewById(android.R.id.content)

    val eightDpPx: Float
        get() = 8 * resources.displayMetrics.density

    /** The elevation of a screen's app bar once its content scrolls under it. */
    val toolbarElevation: Float
        get() = eightDpPx

    val appBarElevation: Float
        get() = eightDpPx

    fun getShapeshifterHelper(): Branding = branding

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val toolbar = findViewById<Toolbar?>(R.id.navDrawerToolbar)
        toolbar?.let { setSupportActionBar(it) }
        // A toolbar that shows the building's logo shows no title over it.
        if (findViewById<View?>(R.id.navDrawerToolbarLogo) != null) supportActionBar?.setDisplayShowTitleEnabled(false)
        header = AccountHeaderBuilder()
            .withActivity(this)
            .withHeaderBackground(ColorDrawable(ContextCompat.getColor(this, R.color.colorHeader)))
            .withSelectionListEnabledForSingleProfile(false)
            .withProfileImagesClickable(false)
            .build()
        drawer = DrawerBuilder()
            .withActivity(this)
            .apply { toolbar?.let { withToolbar(it) } }
            .withAccountHeader(header!!)
            .withSelectedItem(-1)
            .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean =
                    openDrawerItem(drawerItem.identifier)
            })
            .build()
        Application.getInstance().currentUser?.let { updateNavigationDrawer(it) }
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSnackbarMessage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showSnackbarMessage(intent)
    }

    private fun showSnackbarMessage(intent: Intent?) {
        val message = intent?.getStringExtra(EXTRA_SNACKBAR_MESSAGE) ?: return
        intent.removeExtra(EXTRA_SNACKBAR_MESSAGE)
        snackbarParent.showSnackbar(message)
    }

    /** Shows the resident in the drawer's header and the items of the screens their features allow. */
    fun updateNavigationDrawer(user: User) {
        header?.let { header ->
            header.clear()
            val profile = ProfileDrawerItem().withName(user.name).withEmail(user.email)
            user.avatarUrl?.let { profile.withIcon(it) }
            header.addProfiles(profile)
        }
        val items = mutableListOf<IDrawerItem<*, *>>(
            PrimaryDrawerItem().withIdentifier(ITEM_MY_UNIT).withName(R.string.nav_drawer_my_unit),
            PrimaryDrawerItem().withIdentifier(ITEM_MESSAGES).withName(R.string.nav_drawer_messages)
                .withBadge(if (user.unreadMessageCount > 0) user.unreadMessageCount.toString() else null)
        )
        if (user.hasFeature("community")) {
            items += PrimaryDrawerItem().withIdentifier(ITEM_BULLETIN).withName(R.string.nav_drawer_bulletin_board)
                .withBadge(if (user.unreadBulletinCount > 0) user.unreadBulletinCount.toString() else null)
        }
        // The Events item opens the building's calendar, so a building without one has none.
        if (user.hasFeature("event_calendar") && Application.getInstance().currentBuilding?.eventCalendarId != null) {
            items += PrimaryDrawerItem().withIdentifier(ITEM_EVENTS).withName(R.string.nav_drawer_events)
        }
        if (user.hasFeature("deals")) {
            items += PrimaryDrawerItem().withIdentifier(ITEM_MARKET).withName(R.string.nav_drawer_market)
        }
        items += PrimaryDrawerItem().withIdentifier(ITEM_SETTINGS).withName(R.string.nav_drawer_settings)
        drawer?.setItems(items)
    }

    /** The inbox's unread count as the server last gave it: kept on the user and shown in the drawer. */
    fun updateUnreadCount(count: Int) {
        val user = Application.getInstance().currentUser ?: return
        user.unreadMessageCount = count
        updateNavigationDrawer(user)
    }

    private fun openDrawerItem(identifier: Long): Boolean {
        val intent = when (identifier) {
            ITEM_MY_UNIT -> HomeScreenActivity.createIntent(this)
            ITEM_MESSAGES -> MessagesActivity.newIntent(this)
            ITEM_BULLETIN -> BulletinActivity.newIntent(this)
            ITEM_EVENTS -> EventsActivity.calendarIntent(this, Application.getInstance().currentBuilding.eventCalendarId)
            ITEM_MARKET -> MarketActivity.createIntent(this)
            ITEM_SETTINGS -> SettingsActivity.newIntent(this)
            else -> return false
        }
        // The drawer closes either way; the current screen is not opened a second time.
        if (intent.component?.className != javaClass.name) startActivity(intent)
        return false
    }

    /** While items are being selected, the drawer stays shut. */
    fun setSelectionMode(selecting: Boolean) {
        drawer?.drawerLayout?.setDrawerLockMode(
            if (selecting) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
        drawer?.drawerLayout?.setStatusBarBackgroundColor(color)
    }

    /** The screen's extended buttons show their label near the top of the content and shrink below. */
    fun setFabExtended(extended: Boolean) {
        extendedFabs(window.decorView).forEach { if (extended) it.extend() else it.shrink() }
    }

    private fun extendedFabs(view: View): List<ExtendedFloatingActionButton> = when (view) {
        is ExtendedFloatingActionButton -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { extendedFabs(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Shrinks the screen's extended buttons as the list scrolls down, as the home screen does. */
    fun attachScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                setFabExtended(recyclerView.computeVerticalScrollOffset() < 1500 || dy < 0)
            }
        })
    }

    @JvmName("attachScrollListenerTo")
    fun RecyclerView.attachScrollListener() = attachScrollListener(this)

    override fun onBackPressed() {
        if (drawer?.isDrawerOpen == true) drawer?.closeDrawer() else super.onBackPressed()
    }

    private companion object {
        const val EXTRA_SNACKBAR_MESSAGE = "md.extras.snackbar_message"
        const val ITEM_MY_UNIT = 1L
        const val ITEM_MESSAGES = 2L
        const val ITEM_BULLETIN = 3L
        const val ITEM_EVENTS = 4L
        const val ITEM_MARKET = 5L
        const val ITEM_SETTINGS = 6L
    }
}
