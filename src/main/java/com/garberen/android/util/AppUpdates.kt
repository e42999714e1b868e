package com.garberen.android.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.garberen.android.AppFlags

/**
 * Tells whether the stored session was cached by another build of the app: the version code stored
 * with the last refresh differs from this build's.
 */
object AppUpdates {
    @JvmField
    val helper = AppUpdatesHelper

    @JvmStatic
    fun needsUpdate(context: Context): Boolean = AppUpdatesHelper.needsUpdate(context)

    object AppUpdatesHelper {
        /** Nothing stored means no session cached by an older build. */
        @JvmStatic
        fun needsUpdate(context: Context): Boolean {
            val stored = AppFlags.getVersionCode() ?: return false
            return stored != getVersionCode(context).toString()
        }

        @JvmStatic
        fun getVersionCode(context: Context): Long =
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }
}
