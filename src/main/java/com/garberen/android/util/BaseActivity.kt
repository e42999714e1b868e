/*
 * Applies the colour theme that Branding chooses and reports each resumed screen to analytics.
 * onCreate records the theme resource it applied. onResume compares it with the current one and
 * recreates the activity if it changed, then tracks screenName unless a subclass turns tracking
 * off.
 */
package com.garberen.android.util

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberen.android.analytics.AnalyticsTracker

abstract class BaseActivity : AppCompatActivity() {

    private var themeResId = 0

    protected val branding: Branding by lazy { Branding(applicationContext) }

    open val isTrackingEnabled: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        themeResId = branding.getThemeResId()
        theme.applyStyle(themeResId, true)
    }

    override fun onResume() {
        super.onResume()

        val newThemeResId = branding.getThemeResId()
        // A new value of zero never triggers recreate, so cleared branding keeps the current theme
        // until the activity is next created.
        if (newThemeResId != 0 && themeResId != newThemeResId) {
            themeResId = newThemeResId

            // The theme changed since the activity was created, so recreate it to apply the new style.
            recreate()
        }

        if (isTrackingEnabled) {
            AnalyticsTracker.instance.trackScreen(screenName)
        }
    }

    abstract val screenName: String?
}
