/*
 * Shows a bottom sheet that offers the camera or the gallery as an image source. It reports the
 * choice to the hosting context and then dismisses itself. The host must implement
 * SourcePickListener: onAttach casts the context to it, and onDetach clears it. On API levels
 * below 23, the two options' drawables are tinted manually with the theme's primary color.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.tintDrawables
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.bottom_sheet_dialog_fragment_pick_image_source.view.*

class CameraGalleryPickerBottomSheetDialogFragment : BottomSheetDialogFragment() {
  companion object Factory {
    fun createInstance(): CameraGalleryPickerBottomSheetDialogFragment {
      return CameraGalleryPickerBottomSheetDialogFragment()
    }
  }

  interface SourcePickListener {
    fun onSourceSelected(source: String)
  }

  private var listener: SourcePickListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The cast throws ClassCastException if the host context does not implement
    // SourcePickListener.
    listener = context as SourcePickListener
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_pick_image_source, container, false)
  }

  override fun onDetach() {
    super.onDetach()
    // After detach, the safe calls in the click handlers do nothing, so no callback reaches a
    // detached host.
    listener = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().pickImageSourceCamera.setOnClickListener {
      // The choice is passed as the resolved text of a string resource, so the value depends on
      // the current locale.
      listener?.onSourceSelected(getString(R.string.pick_image_source_camera))
      dismiss()
    }

    requireView().pickImageSourceGallery.setOnClickListener {
      listener?.onSourceSelected(getString(R.string.pick_image_source_gallery))
      dismiss()
    }

    // On older API levels, the drawables need their tint set manually.
    if (Build.VERSION.SDK_INT < 23) {
      val colorPrimary = requireContext().getThemedColor(R.attr.colorPrimary)
      requireView().pickImageSourceCamera.tintDrawables(colorPrimary)
      requireView().pickImageSourceGallery.tintDrawables(colorPrimary)
    }
  }
}
