/*
 * Offers a choice between camera and gallery as the image source in a bottom sheet. The host
 * passes two lambdas through setCallbacks. Tapping either option runs its lambda and then
 * dismisses the sheet. Cancelling the sheet instead finishes the hosting activity, so backing out
 * of the choice also closes the screen.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.ResourceIds
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.tintDrawables
import com.garberen.thefranklinjohnstongroup.R

class PickImageSourceBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both callbacks stay null until setCallbacks runs. Until then, a tap only dismisses the
     * sheet.
     */
    private var cameraCallback: (() -> Unit)? = null
    private var galleryCallback: (() -> Unit)? = null

    companion object Factory {
        fun newInstance(): PickImageSourceBottomSheetDialogFragment {
            return PickImageSourceBottomSheetDialogFragment()
        }
    }

    fun setCallbacks(onCameraSelected: () -> Unit, onGallerySelected: () -> Unit) {
        cameraCallback = onCameraSelected
        galleryCallback = onGallerySelected
    }

    /**
     * Runs when the dialog is cancelled, for example by a back press or an outside tap. It does
     * not run on dismiss(), so picking an option leaves the activity open.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_pick_image_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ResourceIds.pickImageSourceCamera).apply {
            setOnClickListener {
                // The callback is invoked before dismiss() is called.
                cameraCallback?.invoke()
                dismiss()
            }
        }

        requireView().findViewById<TextView>(ResourceIds.pickImageSourceGallery).apply {
            setOnClickListener {
                galleryCallback?.invoke()
                dismiss()
            }
        }

        // Below API 23 the option drawables are tinted manually
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Reads the theme's colorPrimary attribute and applies it to the drawables of both
            // option rows.
            val primaryColor = requireContext().getThemedColor(R.attr.colorPrimary)
            requireView().findViewById<TextView>(ResourceIds.pickImageSourceCamera).tintDrawables(primaryColor)
            requireView().findViewById<TextView>(ResourceIds.pickImageSourceGallery).tintDrawables(primaryColor)
        }
    }
}
