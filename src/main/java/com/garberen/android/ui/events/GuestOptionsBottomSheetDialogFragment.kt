/*
 * Shows a bottom sheet with a note about guests and one tappable row per guest option. newInstance
 * stores the options and the note in the arguments; onViewCreated reads them, sets the note view
 * and builds the rows. A tap is forwarded to listener, which the caller sets after creating the
 * sheet.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.ResourceIds
import com.garberen.android.model.GuestOption
import com.garberen.android.util.setTextOrHide
import com.garberen.thefranklinjohnstongroup.R

class GuestOptionsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Filled from the arguments in onViewCreated; null when the key is absent.
     */
    private var additionalText: String? = null

    /** Told the guest option that the resident picks. */
    var listener: ((GuestOption) -> Unit)? = null

    /**
     * Does nothing if the view does not exist yet. Each call appends rows, so calling it twice on
     * the same view lists every option twice.
     */
    fun showGuestOptions(guestOptions: List<GuestOption>, onGuestOptionSelected: (guestOption: GuestOption) -> Unit) {
        val view = this.view ?: return
        guestOptions.forEach { guestOption ->
            val guestOptionView = layoutInflater.inflate(R.layout.row_guest_option, view.findViewById<LinearLayout>(ResourceIds.guestOptionsContainer), false) as TextView
            view.findViewById<LinearLayout>(ResourceIds.guestOptionsContainer).addView(guestOptionView)
            guestOptionView.text = guestOption.label
            guestOptionView.setOnClickListener {
                onGuestOptionSelected(guestOption)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_dialog_fragment_guest_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            additionalText = it.getString(RSVP_GUEST_ADDITIONAL_TEXT)
        }

        val tvAdditional = view.findViewById<TextView>(ResourceIds.rsvpGuestAdditionalTv)
        tvAdditional.setTextOrHide(additionalText)
        // Sheets built with the single-argument newInstance have no options, so no rows appear.
        arguments?.getParcelableArrayList<GuestOption>(GUEST_OPTIONS)?.let { options ->
            showGuestOptions(options) { listener?.invoke(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        private const val RSVP_GUEST_ADDITIONAL_TEXT = "RSVP_GUEST_ADDITIONAL_TEXT"
        private const val GUEST_OPTIONS = "GUEST_OPTIONS"

        /** A sheet listing the guest options, with the event's note about guests (if any). */
        fun newInstance(guestOptions: List<GuestOption>, additionalText: String?) = newInstance(additionalText).apply {
            arguments!!.putParcelableArrayList(GUEST_OPTIONS, ArrayList(guestOptions))
        }

        /**
         * additionalText may be null, and it is stored as it is.
         */
        fun newInstance(additionalText: String?) = GuestOptionsBottomSheetDialogFragment().apply {
            arguments = Bundle().apply {
                putString(RSVP_GUEST_ADDITIONAL_TEXT, additionalText)
            }
        }
    }
}
