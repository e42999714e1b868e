/*
 * Builds a tappable photo field. Construction inflates view_add_photo into this ConstraintLayout,
 * adds a ripple foreground and an inset background, and copies the first styled attribute into the
 * label. Callers then drive the preview: setPreviewLoading shows or hides the spinner while an
 * image is being prepared, and setImagePreview shows the bitmap and hides the spinner.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.garberen.android.ResourceIds
import com.garberen.android.StyleableAttributeIds
import com.garberen.android.util.ImageLoader
import com.garberen.thefranklinjohnstongroup.R

class AddPhotoView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  init {
    // The foreground property of a plain View exists only from API 23, so earlier devices get no
    // ripple. The TypedArray is recycled as soon as its single drawable has been read.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val attrsArray = context.obtainStyledAttributes(
        intArrayOf(
          android.R.attr.selectableItemBackgroundBorderless
        )
      )
      val rippleDrawable = attrsArray.getDrawable(0)
      attrsArray.recycle()
      foreground = rippleDrawable
    }

    background = ContextCompat.getDrawable(context, R.drawable.inset_field_background)

    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.view_add_photo, this)

    // When the view is built from code with no AttributeSet, the label keeps whatever text the
    // inflated layout gives it.
    if (attrs != null) {
      val attrsArray = context.obtainStyledAttributes(attrs, StyleableAttributeIds.addPhotoView)
      val labelText = attrsArray.getString(0)
      attrsArray.recycle()

      val label: TextView = findViewById(ResourceIds.addPhotoViewLabel)
      label.text = labelText
    }
  }

  fun setPreviewLoading(isLoading: Boolean) {
    val loadingSpinner: ProgressBar = findViewById(ResourceIds.addPhotoViewPreviewLoading)

    if (isLoading) {
      loadingSpinner.visibility = View.VISIBLE
    } else {
      // GONE rather than INVISIBLE, so the hidden spinner takes no space in the layout.
      loadingSpinner.visibility = View.GONE
    }
  }

  fun setImagePreview(bitmap: Bitmap) {
    val loadingSpinner: ProgressBar = findViewById(ResourceIds.addPhotoViewPreviewLoading)
    // Hiding the spinner here means callers need not also call setPreviewLoading(false) once the
    // bitmap is ready.
    loadingSpinner.visibility = View.GONE

    val preview: ImageView = findViewById(ResourceIds.addPhotoViewPreview)
    ImageLoader.get(this)
      .load(bitmap)
      .into(preview)
  }
}
