/*
 * Extension properties on Activity that fetch views of the settings layout by id. Each view is
 * looked up again on every read, so the settings layout must already be set. Rows typed as View
 * expose only View members, such as click listeners, without a cast.
 */
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_settings that its activity uses, by id.

val Activity.settingsContainer: ViewGroup get() = findViewById(R.id.settingsContainer)
val Activity.settingsNameText: TextView get() = findViewById(R.id.settingsNameText)
val Activity.settingsEmailText: TextView get() = findViewById(R.id.settingsEmailText)
val Activity.settingsPhoneText: TextView get() = findViewById(R.id.settingsPhoneText)
val Activity.settingsAvatarImage: ImageView get() = findViewById(R.id.settingsAvatarImage)
/**
 * Typed as View, so its actual class in the layout is not checked here.
 */
val Activity.cache_info_view: View get() = findViewById(R.id.cache_info_view)
val Activity.settingsChangePhoto: View get() = findViewById(R.id.settingsChangePhoto)
val Activity.settingsNotification: View get() = findViewById(R.id.settingsNotification)
val Activity.settingsTermsOfService: View get() = findViewById(R.id.settingsTermsOfService)
val Activity.settingsResetPassword: View get() = findViewById(R.id.settingsResetPassword)
val Activity.settingsPrivacyPolicy: View get() = findViewById(R.id.settingsPrivacyPolicy)
val Activity.settingsSignOut: View get() = findViewById(R.id.settingsSignOut)
/**
 * The version and the build number each have their own text view.
 */
val Activity.settingsBuildInfoVersionText: TextView get() = findViewById(R.id.settingsBuildInfoVersionText)
val Activity.settingsBuildInfoBuildNumberText: TextView get() = findViewById(R.id.settingsBuildInfoBuildNumberText)
val Activity.appBarLayout: View get() = findViewById(R.id.appBarLayout)
