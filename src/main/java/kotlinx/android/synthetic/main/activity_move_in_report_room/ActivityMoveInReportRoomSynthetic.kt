package kotlinx.android.synthetic.main.activity_move_in_report_room

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_move_in_report_room that the code reaches by id (stands in for the synthetic-properties plugin).

val Activity.roomItemsRecycler: RecyclerView
    get() = findViewById(R.id.roomItemsRecycler)

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
