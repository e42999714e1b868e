/*
 * Adds the scroll listener to the layout's current ViewTreeObserver at ON_START and removes it at
 * ON_STOP, so it fires only while the owner is started. The events arrive only after this object
 * is added as an observer of a lifecycle.
 */
package com.garberen.android.util

import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Keeps a scroll listener registered on the SwipeRefreshLayout's view tree while the lifecycle owner is started.
 */
class NestedWebViewScrollingSwipeRefreshLayoutFixer(
    private val swipeRefreshLayout: SwipeRefreshLayout,
    private val scrollListener: ViewTreeObserver.OnScrollChangedListener
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Each add here is matched by the removal at the next ON_STOP.
        swipeRefreshLayout.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        swipeRefreshLayout.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }
}
