package kotlinx.android.synthetic.main.bottom_sheet_dialog_fragment_pick_image_source.view

import android.view.View
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout bottom_sheet_dialog_fragment_pick_image_source, looked up in a view of that layout.

val View.pickImageSourceCamera: TextView get() = findViewById(R.id.pickImageSourceCamera)
val View.pickImageSourceGallery: TextView get() = findViewById(R.id.pickImageSourceGallery)
