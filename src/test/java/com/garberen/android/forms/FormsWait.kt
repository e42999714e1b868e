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
