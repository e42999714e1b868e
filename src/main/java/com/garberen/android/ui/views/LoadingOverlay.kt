package com.garberen.android.ui.views

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A progress spinner laid over an activity's content while something runs. It takes the touches
 * meant for the screen below, so nothing is pressed twice meanwhile.
 */
class LoadingOverlay(private val activity: Activity) {
    private val progressBar = ProgressBar(activity)
    private val overlay = FrameLayout(activity).apply {
        isClickable = true
        setBackgroundColor(0x33000000)
        addView(progressBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Where the spinner sits on the screen, a Gravity value (e.g. Gravity.BOTTOM). */
    fun setGravity(gravity: Int) {
        (progressBar.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        progressBar.requestLayout()
    }

    val isShowing: Boolean
        get() = overlay.parent != null

    fun show() {
        if (isShowing) return
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun hide() {
        (overlay.parent as? ViewGroup)?.removeView(overlay)
    }
}
