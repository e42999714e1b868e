package com.garberen.android.util

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.garberen.android.api.ApiClient
import com.garberen.android.model.BuildingBranding
import com.garberen.thefranklinjohnstongroup.R
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.sink

class Branding(private val context: Context) {

    enum class Tier {
        PRO, PRO_PLUS, LEGACY_PRO
    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("branding", Context.MODE_PRIVATE)

    val colorLogoFile: File by lazy { File(context.filesDir, "color_logo") }

    /**
     * The list is rebuilt from the resource array on every access. Entries must carry the
     * "Building" prefix to match names built from a building ID.
     */
    private val buildingClassNames: List<String>
        get() {
            val list = ArrayList<String>()
            for (buildingName in context.resources.getStringArray(R.array.buildings)) {
                list.add("com.garberen.android.$buildingName")
            }
            return list
        }

    fun getWhiteLogo(): String? = sharedPreferences.getString(KEY_WHITE_LOGO, null)

    fun getColorLogo(): String? = sharedPreferences.getString(KEY_COLOR_LOGO, null)

    fun getAppBackground(): String? = sharedPreferences.getString(KEY_APP_BACKGROUND, null)

    /**
     * An override color wins over the building color. Values shorter than six characters are
     * ignored, and a missing "#" is added.
     */
    fun getAppColor(): String {
        val overrideAppColor = sharedPreferences.getString(KEY_OVERRIDE_APP_COLOR, null)
        if (overrideAppColor != null && overrideAppColor.length >= 6) {
            return if (overrideAppColor.startsWith("#")) {
                overrideAppColor
            } else {
                "#$overrideAppColor"
            }
        }

        val appColor = sharedPreferences.getString(KEY_APP_COLOR, null)
        if (appColor != null && appColor.length >= 6) {
            return if (appColor.startsWith("#")) {
                appColor
            } else {
                "#$appColor"
            }
        }

        // If there's no custom app color, use the "colorHeader" as the app color.
        val colorResId = ContextCompat.getColor(context, R.color.colorHeader)
        // An opaque color gives eight hex digits, and dropping two removes alpha, e.g. 0xFF1A2B3C
        // gives "#1a2b3c".
        val hex = Integer.toHexString(colorResId)
        return "#" + hex.substring(2)
    }

    /**
     * Returns 0 when no color is stored or no style named T_<hex> exists, and BaseActivity treats
     * 0 as no custom theme.
     */
    fun getThemeResId(): Int {
        val overrideAppColor = sharedPreferences.getString(KEY_OVERRIDE_APP_COLOR, null)
        if (overrideAppColor != null) {
            return resolveStyleId(overrideAppColor)
        }

        val appColor = sharedPreferences.getString(KEY_APP_COLOR, null)
        if (appColor != null) {
            return resolveStyleId(appColor)
        }

        return 0
    }

    /**
     * Runs on the IO dispatcher. A missing or blank URL does nothing, and network errors from
     * execute propagate to the caller.
     */
    suspend fun downloadColorLogo(): Unit = withContext(Dispatchers.IO) {
        val url = sharedPreferences.getString(KEY_COLOR_LOGO, null)
        if (url.isNullOrBlank()) {
            return@withContext
        }

        // Each successful download overwrites the previous logo file, and use closes the response, source and
        // sink even when copying fails.
        ApiClient.instance.getHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            response.body?.takeIf { response.isSuccessful }?.source()?.use { source ->
                colorLogoFile.sink().use { sink ->
                    source.readAll(sink)
                }
            }
        }
    }

    /** The downloaded colour logo, for the home screen's intro; null until one is downloaded. */
    val logoUrl: String?
        get() = if (colorLogoFile.exists()) Uri.fromFile(colorLogoFile).toString() else null

    /** Changes with each downloaded logo, so an image cache keyed by it loads the new one. */
    val logoSignature: String?
        get() = if (colorLogoFile.exists()) colorLogoFile.lastModified().toString() else null

    /** The resident agreed to the building's own launcher icon. */
    fun acceptShapeshifter() = updateBuildingLauncher()

    fun isShapeshifter(): Boolean {
        return context.resources.getBoolean(R.bool.shapeshifter)
    }

    fun hasBuildingLauncher(): Boolean {
        val buildingId = sharedPreferences.getString(KEY_BUILDING_ID, null) ?: return false

        val buildingClassName = "com.garberen.android.Building$buildingId"
        return buildingClassNames.contains(buildingClassName)
    }

    fun isLauncherEnabled(): Boolean {
        if (!isShapeshifter()) return false

        val buildingId = sharedPreferences.getString(KEY_BUILDING_ID, null) ?: return false

        val componentName = ComponentName(context, "com.garberen.android.Building$buildingId")
        // Only an explicit ENABLED state counts, so a component still in its manifest default
        // state reports false.
        return context.packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    fun updateBuildingLauncher() {
        if (!isShapeshifter()) return

        val buildingId = sharedPreferences.getString(KEY_BUILDING_ID, null) ?: return

        val buildingClassName = "com.garberen.android.Building$buildingId"
        val buildingClassNames = buildingClassNames
        val buildingMarkedForDisabling = ArrayList<String>()
        for (className in buildingClassNames) {
            if (className != buildingClassName) {
                buildingMarkedForDisabling.add(className)
            }
        }

        // Every other building launcher is disabled first, so at most one stays enabled.
        for (className in buildingMarkedForDisabling) {
            setComponentEnabled(className, false)
        }

        // The building launcher is enabled before DefaultLauncher is disabled, so a launcher entry
        // always exists. With no matching building, DefaultLauncher is enabled again.
        if (buildingClassNames.contains(buildingClassName)) {
            // Enable the building launcher if there is one.
            setComponentEnabled(buildingClassName, true)

            // Then disable the DefaultLauncher.
            setComponentEnabled("com.garberen.android.DefaultLauncher", false)
        } else {
            setComponentEnabled("com.garberen.android.DefaultLauncher", true)
        }
    }

    private fun setComponentEnabled(className: String, isEnabled: Boolean) {
        val componentName = ComponentName(context, className)
        val enabledSetting = if (isEnabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        // DONT_KILL_APP keeps the running process alive while launcher components change.
        context.packageManager.setComponentEnabledSetting(componentName, enabledSetting, PackageManager.DONT_KILL_APP)
    }

    fun reset() {
        // Clears every key, including the override color.
        sharedPreferences.edit {
            clear()
        }

        if (isShapeshifter()) {
            // Make the DefaultLauncher visible, and all building launchers invisible.
            setComponentEnabled("com.garberen.android.DefaultLauncher", true)
            for (className in buildingClassNames) {
                setComponentEnabled(className, false)
            }
        }
    }

    fun applyBuildingBranding(buildingBranding: BuildingBranding) {
        // An unparseable color becomes null, and putting null removes the key, so getAppColor
        // falls back to colorHeader.
        val appColor = normalizeColor(buildingBranding.appColor)
        sharedPreferences.edit {
            putString(KEY_APP_COLOR, appColor)
            putString(KEY_WHITE_LOGO, buildingBranding.whiteLogo)
            putString(KEY_COLOR_LOGO, buildingBranding.colorLogo)
            putString(KEY_APP_BACKGROUND, buildingBranding.appBackground)
            putString(KEY_BUILDING_ID, buildingBranding.buildingId)
        }
    }

    fun setOverrideAppColor(overrideAppColor: String) {
        // An empty string clears the override. An unparseable one clears it too, since
        // normalizeColor returns null.
        if (overrideAppColor.isEmpty()) {
            sharedPreferences.edit {
                putString(KEY_OVERRIDE_APP_COLOR, null)
            }
            return
        }

        val normalized = normalizeColor(overrideAppColor)
        sharedPreferences.edit {
            putString(KEY_OVERRIDE_APP_COLOR, normalized)
        }
    }

    /**
     * Using the normalized hex RGB value of the app color, look up the corresponding theme resource ID.
     * The regular app color is stored in "KEY_APP_COLOR" while the override color is stored in "KEY_OVERRIDE_APP_COLOR".
     */
    private fun resolveStyleId(appColor: String): Int {
        // getIdentifier returns 0 when no such style exists. Stored values are lowercase hex
        // without "#", e.g. T_c3691e.
        return context.resources.getIdentifier("T_$appColor", "style", context.packageName)
    }

    /**
     * Rounds each channel of the color to a multiple of 15 so that it maps to one of a limited set of
     * theme styles, and returns it as six hex digits, or null if the color can't be parsed.
     */
    private fun normalizeColor(appColor: String?): String? {
        if (appColor == null) {
            return null
        }

        val colorInt: Int
        try {
            // parseColor needs a leading "#" for hex input. Without it only color names parse, and
            // anything else throws.
            colorInt = Color.parseColor(appColor)
        } catch (e: IllegalArgumentException) {
            return null
        }

        // Example: "#C8641E" has channels 200, 100 and 30, which round to 195, 105 and 30 and give
        // "c3691e".
        val red = Color.red(colorInt)
        val green = Color.green(colorInt)
        val blue = Color.blue(colorInt)
        val normalizedColor =
            Color.rgb(roundToNearestNibble(red), roundToNearestNibble(green), roundToNearestNibble(blue))
        // Color.rgb sets alpha to 0xFF, so the hex string always has eight digits and dropping two
        // leaves exactly six.
        val hex = java.lang.Integer.toHexString(normalizedColor).substring(2)
        return hex
    }

    private fun roundToNearestNibble(colorComponent: Int): Int {
        // 255 is a multiple of 15, so results stay in 0..255; e.g. 7 gives 0 and 8 gives 15. An
        // integer over 15 never ends in .5, so there are no ties.
        return (colorComponent / 15f).roundToInt() * 15
    }

    companion object {
        fun getDefaultTier(): Tier = Tier.PRO_PLUS

        val tier: Tier
            get() = getDefaultTier()

        private const val KEY_APP_COLOR = "KEY_APP_COLOR"

        private const val KEY_OVERRIDE_APP_COLOR = "KEY_OVERRIDE_APP_COLOR"

        private const val KEY_WHITE_LOGO = "KEY_WHITE_LOGO"

        private const val KEY_COLOR_LOGO = "KEY_COLOR_LOGO"

        private const val KEY_APP_BACKGROUND = "KEY_APP_BACKGROUND"

        private const val KEY_BUILDING_ID = "KEY_BUILDING_ID"
    }
}
