package com.garberen.android.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether a context can still take UI work: an activity that is finishing or destroyed can't.
 */
object ContextValidator {
    @JvmStatic
    fun isValid(context: Context?): Boolean {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return !current.isFinishing && !current.isDestroyed
            }
            current = current.baseContext
        }
        return current != null
    }
}
