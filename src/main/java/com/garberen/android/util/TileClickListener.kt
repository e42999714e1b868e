package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.view.View
import com.garberen.android.model.BuildingTile
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemsActivity

/**
 * Opens a building tile: a tile with items lists them, a tile with an app link opens that app (or
 * its store page), a tile marked for the external browser goes there, and any other tile shows its content
 * in TileItemActivity.
 */
class TileClickListener(private val context: Context, private val tile: BuildingTile) : View.OnClickListener {
    override fun onClick(v: View) {
        val content = tile.content.orEmpty()
        when {
            !tile.items.isNullOrEmpty() -> context.startActivity(TileItemsActivity.createIntent(context, tile))
            tile.androidLink != null || tile.playStoreUrl != null -> openApp()
            tile.openInExternalBrowser -> LinkOpener.openUrl(content, context)
            else -> context.startActivity(
                TileItemActivity.createIntent(context, tile.tileType.orEmpty(), content, tile.title.orEmpty())
            )
        }
    }

    private fun openApp() {
        val launch = tile.androidLink?.let { context.packageManager.getLaunchIntentForPackage(it) }
        when {
            launch != null -> context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            tile.playStoreUrl != null -> LinkOpener.openUrl(tile.playStoreUrl, context)
            else -> Logger.logWarning("App tile ${tile.id} has neither an installed app nor a store link")
        }
    }
}
