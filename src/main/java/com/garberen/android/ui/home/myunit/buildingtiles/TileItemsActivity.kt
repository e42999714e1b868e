/*
 * Lists the items of one building tile. The tile arrives as an Intent extra built by createIntent;
 * its title becomes the screen title, and its items feed a TileItemAdapter bound to the recycler.
 * A missing or wrongly typed extra is logged, and the activity finishes before any view setup.
 */
package com.garberen.android.ui.home.myunit.buildingtiles

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.garberen.android.model.BuildingTile
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.activity_tile_items.*

class TileItemsActivity : BaseActivity() {
    override val screenName = "Tiles Lists"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tile_items)

        // The safe cast yields null both when the extra is absent and when it holds another type.
        val buildingTile = intent?.extras?.get("com.garberen.android.extras.building_tile") as? BuildingTile

        if (buildingTile == null) {
            Logger.error("${this::class.java.simpleName} started with invalid or missing extra com.garberen.android.extras.building_tile")
            finish()
            return
        }

        title = buildingTile.title
        // The adapter receives this activity as its context, together with the tile's items list
        // as given.
        val tileItemAdapter = TileItemAdapter(this, buildingTile.items)

        tileItemsRecycler.adapter = tileItemAdapter

        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // Up is handled like back, returning to whichever screen started this list.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        /**
         * Use this to launch the screen; the extra key must match the one read in onCreate.
         */
        fun createIntent(context: Context, buildingTile: BuildingTile): Intent {
            return Intent(context, TileItemsActivity::class.java).apply {
                putExtra("com.garberen.android.extras.building_tile", buildingTile)
            }
        }
    }
}
