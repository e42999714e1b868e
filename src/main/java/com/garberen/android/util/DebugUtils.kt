/*
 * Reports whether the build is a debug build, from BuildConfig.DEBUG.
 */
package com.garberen.android.util

import com.garberen.thefranklinjohnstongroup.BuildConfig

object DebugUtils {
    @JvmStatic
    fun isDebugBuild(): Boolean = BuildConfig.DEBUG
}
