/*
 * Shows the current building's pet agreement next to a signature pad and enables submit only while
 * the pad holds drawn strokes and the agree box is checked. The pad's listener, the checkbox
 * listener and the clear button all update the same submit button and hint text. Submitting hands
 * the pad's bitmap to the activity-scoped RegisterPetViewModel and leaves this screen at once.
 */
package com.garberen.android.ui.pets.register

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.github.gcacace.signaturepad.views.SignaturePad
import com.garberen.android.Application
import com.garberen.android.util.BaseFragment
import com.garberen.thefranklinjohnstongroup.R

import org.sufficientlysecure.htmltextview.HtmlTextView

class RegisterPetSignatureFragment : BaseFragment() {

    override val isTrackingEnabled = false
    override val screenName = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_pet_signature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The agreement text comes from the building held by the application singleton and is
        // rendered as HTML, so its markup shows as formatting rather than raw tags.
        val app = Application.getInstance()
        val building = app.currentBuilding

        val text = building.petAgreement
        requireView().findViewById<HtmlTextView>(R.id.registerPetSignatureTextView).setHtml(text)

        // These callbacks keep the hint and the submit button in step with what the pad holds.
        requireView().findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                // The transparent bitmap is only used for the emptiness test here; the submit
                // handler sends getSignatureBitmap instead.
                val signature = requireView().findViewById<SignaturePad>(R.id.signaturePad).getTransparentSignatureBitmap()
                // A blank bitmap of the same size means nothing was actually drawn
                val emptySignature = Bitmap.createBitmap(signature.width, signature.height, signature.config)
                // sameAs compares size, config and every pixel, so any drawn pixel makes this
                // false. A blank result disables submit whatever the checkbox says; the stroke is
                // kept, since the pad reports its first moves before it has drawn anything.
                if (signature.sameAs(emptySignature)) {
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = (requireView().findViewById<CheckBox>(R.id.checkboxAgree).isChecked)
                }
            }

            // The hint hides as soon as a stroke begins, before onSigned has decided whether
            // anything was drawn.
            override fun onStartSigning() {
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
            }

            // Clearing always disables submit, even with the box checked, so the user must sign
            // again before the checked box can matter.
            override fun onClear() {
                requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
            }
        });

        // Unchecking always disables submit. Checking enables it only when the pad is not empty.
        requireView().findViewById<CheckBox>(R.id.checkboxAgree).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<Button>(R.id.submitSignature).isEnabled =
                isChecked && !requireView().findViewById<SignaturePad>(R.id.signaturePad).isEmpty
        }

        // This runs after the checkbox listener is attached, so the box starts unchecked each time
        // the view is created. If the box had been restored as checked, this change fires the
        // listener and disables submit.
        requireView().findViewById<CheckBox>(R.id.checkboxAgree).isChecked = false

        // clear() makes the pad report onClear, which resets the button and hint above.
        requireView().findViewById<Button>(R.id.registerPetSignatureClear).setOnClickListener {
            requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
        }

        // Scoping to the activity means the view model outlives this fragment and is the same
        // instance any other fragment of that activity receives.
        val viewModel = ViewModelProviders.of(requireActivity()).get(RegisterPetViewModel::class.java)

        // sign only starts the upload, so the screen navigates up while the request may still be
        // pending; the outcome is reported through the view model's state.
        requireView().findViewById<Button>(R.id.submitSignature).setOnClickListener {
            viewModel.sign(requireView().findViewById<SignaturePad>(R.id.signaturePad).getSignatureBitmap())
            findNavController().navigateUp()
        }
    }

}
