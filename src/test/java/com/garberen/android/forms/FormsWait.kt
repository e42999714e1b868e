package com.garberen.android.forms

import android.os.Looper
import com.garberen.android.StubApi
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Lets the app run, clock and layout passes included, until the condition holds. */
internal fun settleUntil(condition: () -> Boolean) = StubApi.waitFor {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}

/** What the block lets reach the thread's uncaught-exception handler, which on a device ends the app. */
internal fun crashes(block: () -> Unit): List<Throwable> {
    val thread = Thread.currentThread()
    val handler = thread.uncaughtExceptionHandler
    val seen = mutableListOf<Throwable>()
    thread.setUncaughtExceptionHandler { _, e -> seen += e }
    try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = handler
    }
    return seen
}
