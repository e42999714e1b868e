package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PackageUtils {
    /** Opens this app's page in the system settings, where permissions can be granted. */
    @JvmStatic
    fun getAppSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
