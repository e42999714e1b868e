/*
 * Acts as a coroutine scope on the main thread and reports its screen to analytics on each resume.
 * All coroutines launched here share one Job, which is cancelled in onDestroy, so no new coroutine
 * can run in the scope after that.
 */
package com.garberen.android.util

import androidx.fragment.app.Fragment
import com.garberen.android.analytics.AnalyticsTracker
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment(), CoroutineScope {

    private val job: Job = Job()

    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    open val isTrackingEnabled: Boolean
        get() = true

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (isTrackingEnabled) {
            AnalyticsTracker.instance.trackScreen(screenName)
        }
    }

    /** The screen's title; the screen name when a fragment gives no other. */
    open val title: String?
        get() = null

    /**
     * Falls back to title, so a fragment that overrides neither reports a null screen name.
     */
    open val screenName: String?
        get() = title
}
