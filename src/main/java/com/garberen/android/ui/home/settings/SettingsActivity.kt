/*
 * Settings screen that shows the signed-in user's profile and sends taps on its rows to other
 * screens, web pages or sign-out. onCreate fills the profile views, wires every row's listener and
 * sets the build labels. Two hidden gestures on the cache info view either clear the cache or open
 * a colour chooser that stores an app colour override and restarts the activity. Changing the
 * photo runs as a result request, and onActivityResult rebinds the profile when it returns.
 */
package com.garberen.android.ui.home.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.garberen.android.Application
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.settings.ChangePhotoActivity
import com.garberen.android.ui.settings.NotificationSettingsActivity
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.Logger
import com.garberen.android.util.loadImage
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.customview.customView

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : NavigationDrawerActivity() {
    // Built on first access, with the dialog_webview layout as its custom view; onDestroy
    // dismisses it.
    private val dialog: MaterialDialog by lazy {
        val dialog = MaterialDialog(this@SettingsActivity)
        dialog.customView(R.layout.dialog_webview)
        dialog
    }

    companion object {
        private const val REQUEST_CHANGE_PHOTO = 332
        private const val EXTRA_MESSAGE = "md.extras.snackbar_message"

        /**
         * The message string is resolved here from the resource id and stored under EXTRA_MESSAGE;
         * a null id leaves the extra out.
         */
        fun newIntent(context: Context, messageResId: Int? = null) =
                Intent(context, SettingsActivity::class.java).apply {
                    if (messageResId != null) {
                        putExtra(EXTRA_MESSAGE, context.getString(messageResId))
                    }
                }
    }

    override val screenName = "Settings"

    override val snackbarParent: ViewGroup get() = settingsContainer

    // Copies the current user's name, email, phone and avatar into the views; it runs again after
    // a photo change so the new avatar appears.
    private fun bindUser() {
        val user = Application.getInstance().currentUser
        settingsNameText.text = user.name
        settingsEmailText.text = user.email
        settingsPhoneText.text = user.phone
        settingsAvatarImage.loadImage(user.avatarUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        bindUser()

        cache_info_view.setOnClickListener(object : View.OnClickListener {
            // The counter lives in this listener object, so it persists across taps until the
            // activity is recreated.
            private var count = 0
            override fun onClick(v: View) {
                count += 1
                // Only every seventh tap clears the cache, e.g. taps 7 and 14; taps 1 to 6 do
                // nothing.
                if (count % 7 == 0) {
                    Application.getInstance().clearCache()
                    toast("Cleared the cache directory.")
                }
            }
        })
        cache_info_view.setOnLongClickListener(object : View.OnLongClickListener { // sets the override color
            private var count = 0
            override fun onLongClick(v: View): Boolean {
                count += 1
                // Only every third long press opens the chooser, e.g. presses 3 and 6.
                if (count % 3 == 0) {
                    MaterialDialog(this@SettingsActivity).apply {
                        title(text = "Change the color")
                        colorChooser(intArrayOf(
                                Color.parseColor("#fc2828"),
                                Color.parseColor("#ff0fe7"),
                                Color.parseColor("#fca028"),
                                Color.parseColor("#00b324"),
                                Color.parseColor("#0037ff"),
                                Color.parseColor("#28cefc"),
                                Color.parseColor("#4953a4"),
                                Color.parseColor("#323972")
                        ), allowCustomArgb = true, showAlphaSelector = false) { _, color ->
                            val newColor = java.lang.String.format("#%06X", 0xFFFFFF and color)
                            // The mask drops the alpha byte, so 0xFF0037FF becomes "#0037FF"
                            // before it is stored; recreate() then rebuilds the screen and resets
                            // both counters.
                            branding.setOverrideAppColor(newColor)
                            recreate()
                        }
                        positiveButton(text = "Set")
                        negativeButton(text = "Clear Override Color") {
                            branding.setOverrideAppColor("")
                            recreate()
                        }
                        show()
                    }
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for it.
                return true
            }
        })
        settingsChangePhoto.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                // Started for a result under REQUEST_CHANGE_PHOTO so onActivityResult knows to
                // rebind the user.
                startActivityForResult(Intent(this@SettingsActivity, ChangePhotoActivity::class.java), REQUEST_CHANGE_PHOTO)
            }
        })
        settingsNotification.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                startActivity(Intent(this@SettingsActivity, NotificationSettingsActivity::class.java))
            }
        })
        settingsTermsOfService.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                openUrl(getString(R.string.config_url_terms_of_service))
            }
        })
        settingsResetPassword.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                startActivity(Intent(ReactNativeActivity.newIntent(this@SettingsActivity, "reset_password")))
            }
        })
        // Compares against the literal text "null", not a Kotlin null; only that value hides the
        // reset password row.
        if (Application.getInstance().currentUser.authProvider == "null") {
            settingsResetPassword.visibility = View.GONE
        }
        settingsPrivacyPolicy.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                openUrl(getString(R.string.config_url_privacy_policy))
            }
        })
        settingsSignOut.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                Application.getInstance().logout()
            }
        })

        // Version, build number and hash are passed as format arguments into the string resources.
        settingsBuildInfoVersionText.text = getString(R.string.settings_build_version, "4.9")
        settingsBuildInfoBuildNumberText.text = getString(R.string.settings_build_number_and_hash, 35, "f022dc94")

        // Sets the app bar's elevation once the layout is measured.
        val appBarView = appBarLayout
        appBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes where the app bar is still zero-sized leave the listener
                // registered; the first sized pass removes it, so the elevation is set only once.
                if (appBarView.measuredWidth > 0 && appBarView.measuredHeight > 0) {
                    appBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    appBarView.elevation = toolbarElevation
                }
            }
        })
    }

    private fun openUrl(url: String) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).let {
            // resolveActivity returns null when no installed app can view the URL; the link is
            // then logged instead of started, which avoids an ActivityNotFoundException.
            if (it.resolveActivity(packageManager) != null) {
                startActivity(it)
            } else {
                Logger.log("Unable to open url. Go fix it.", "error", mapOf("url_for_terms_and_privacy" to url))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The profile is rebound whatever the resultCode; any other request code goes to the
            // base class.
            REQUEST_CHANGE_PHOTO -> bindUser()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }
}
