package kotlinx.android.synthetic.main.activity_tile_items

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_tile_items that its activity uses, by id.

val Activity.tileItemsRecycler: RecyclerView get() = findViewById(R.id.tileItemsRecycler)
