/*
 * Hands a link string to another app through an implicit intent: openCustomTab and openUrl both
 * send ACTION_VIEW, and openMailto sends ACTION_SENDTO. All three go through start, which adds the
 * task flag when it is needed and turns a missing handler into a warning log and a toast.
 */
package com.garberen.android.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links outside the app: web pages in the browser, mailto: in a mail app, tel: in the dialer.
 */
object LinkOpener {
    @JvmStatic
    fun openCustomTab(url: String, context: Context) = start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @JvmStatic
    fun openMailto(url: String, context: Context) = start(context, Intent(Intent.ACTION_SENDTO, Uri.parse(url)))

    @JvmStatic
    fun openUrl(url: String, context: Context) = start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a context that is not an Activity, without NEW_TASK, throws.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.log("No app to open ${intent.data}", "warning")
            context.toastNetworkError("No app found to open this link.")
        }
    }
}

fun openCustomTab(url: String, context: Context) = LinkOpener.openCustomTab(url, context)
