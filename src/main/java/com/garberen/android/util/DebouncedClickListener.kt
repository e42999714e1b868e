package com.garberen.android.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores clicks coming less than intervalMillis after the last one it took.
 */
abstract class DebouncedClickListener(private val intervalMillis: Long) : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMillis) return
        lastClickTime = now
        onDebouncedClick(v)
    }
}
