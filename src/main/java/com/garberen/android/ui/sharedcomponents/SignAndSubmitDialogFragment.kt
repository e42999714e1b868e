/*
 * Shows a dialog with HTML legal text, a signature pad, an agree checkbox and clear and submit
 * buttons, and hands the drawn signature to the host activity. The host must implement
 * OnSignatureSubmitListener: onAttach binds it and onDetach drops it, so a submit after detach
 * does nothing. newInstance stores the legal text and an optional package id in the arguments, and
 * onViewCreated reads them back. The pad callbacks and the checkbox listener both set the submit
 * button's enabled state, so submit is only clickable while a stroke is visible and the box is
 * checked.
 */
package com.garberen.android.ui.sharedcomponents

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import com.garberen.thefranklinjohnstongroup.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class SignAndSubmitDialogFragment : DialogFragment() {

  companion object {
    private const val ARG_LEGAL_TEXT = "arg_legal_text"
    private const val ARG_RESIDENT_SELF_SERVE_PACKAGE_ID = "arg_resident_self_serve_package_id"

    /**
     * Both values go into the arguments bundle so they survive the fragment being recreated. A
     * null package id is stored as null, and onViewCreated later reads that null to keep the
     * default button label.
     */
    fun newInstance(legalText: String, residentSelfServePackageId: String? = null) =
      SignAndSubmitDialogFragment().apply {
        val args = Bundle()
        args.putString(ARG_LEGAL_TEXT, legalText)
        args.putString(ARG_RESIDENT_SELF_SERVE_PACKAGE_ID, residentSelfServePackageId)
        arguments = args
      }
  }

  interface OnSignatureSubmitListener {
    fun onSignatureSubmitted(signature: Bitmap, residentSelfServePackageId: String)
  }

  private var listener: OnSignatureSubmitListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The as cast throws ClassCastException at attach time if the host context does not implement
    // the listener.
    listener = context as OnSignatureSubmitListener
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The no-title feature must be requested before the dialog's content is set, which is why it
    // is done here on the fresh dialog.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_dialog_sign_and_submit, container, false)
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<Toolbar>(R.id.dialog_sign_and_submit_toolbar)
      .setNavigationOnClickListener {
        // If the fragment is already detached, activity is null and the tap is ignored.
        activity?.onBackPressed()
      }
    val legalTextView = view.findViewById<HtmlTextView>(R.id.dialog_sign_and_submit_legal_text)
    // A missing argument renders empty HTML instead of failing.
    val legalText = arguments?.getString(ARG_LEGAL_TEXT) ?: ""
    legalTextView.setHtml(legalText)
    // Any non-null package id swaps the submit label. The same id is sent on submit, with "" used
    // when none was given.
    if (arguments?.getString(ARG_RESIDENT_SELF_SERVE_PACKAGE_ID) != null) {
      val submitSignatureButton = view.findViewById<Button>(R.id.submitSignature)
      submitSignatureButton.text =
        resources.getString(R.string.overnight_reservation_text_label_checkout)
    }
    val signaturePad = view.findViewById<SignaturePad>(R.id.signaturePad)
    signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
      override fun onStartSigning() {
        val hintTextView =
          requireView().findViewById<TextView>(R.id.signaturePadHint)
        // The hint is hidden as soon as a stroke begins, before the blank check in onSigned runs.
        hintTextView.visibility = View.INVISIBLE
      }

      override fun onSigned() {
        // Check if the signature is blank.
        val resultBitmap = signaturePad.transparentSignatureBitmap
        // A freshly created bitmap of the same size and config has nothing drawn on it. sameAs is
        // therefore true while the stroke has left no visible pixels (the pad reports every move,
        // and draws only from the fourth point of a stroke), and such a signature can't be sent.
        val blankBitmap = Bitmap.createBitmap(
          resultBitmap.width,
          resultBitmap.height,
          resultBitmap.config
        )
        if (resultBitmap.sameAs(
            blankBitmap
          )
        ) {
          // The stroke left nothing visible, so the hint comes back and submit stays off even if
          // the box is checked.
          val hintTextView =
            requireView().findViewById<TextView>(R.id.signaturePadHint)
          hintTextView.visibility = View.VISIBLE
          val submitSignatureButton =
            requireView().findViewById<Button>(R.id.submitSignature)
          submitSignatureButton.isEnabled = false
        } else {
          val hintTextView =
            requireView().findViewById<TextView>(R.id.signaturePadHint)
          hintTextView.visibility = View.INVISIBLE
          val submitSignatureButton =
            requireView().findViewById<Button>(R.id.submitSignature)
          val agreeCheckbox =
            requireView().findViewById<CheckBox>(R.id.checkboxAgree)
          // With a visible stroke, submit follows the checkbox: it is enabled only when both
          // conditions hold.
          submitSignatureButton.isEnabled = agreeCheckbox.isChecked
        }
      }

      // A cleared pad can never be submitted, whatever the checkbox state.
      override fun onClear() {
        val submitSignatureButton =
          requireView().findViewById<Button>(R.id.submitSignature)
        submitSignatureButton.isEnabled = false
        val hintTextView =
          requireView().findViewById<TextView>(R.id.signaturePadHint)
        hintTextView.visibility = View.VISIBLE
      }
    })
    val agreeCheckbox =
      view.findViewById<CheckBox>(R.id.checkboxAgree)
    // This is the checkbox-side half of the rule in onSigned, but it tests the pad's isEmpty
    // instead of comparing bitmaps.
    agreeCheckbox.setOnCheckedChangeListener { _, isChecked ->
      val submitSignatureButton =
        requireView().findViewById<Button>(R.id.submitSignature)
      submitSignatureButton.isEnabled =
        isChecked && !requireView().findViewById<SignaturePad>(R.id.signaturePad)
          .isEmpty
    }
    // Each new view starts unchecked. The listener fires only if the box was checked, and then it
    // disables submit.
    agreeCheckbox.isChecked = false
    view.findViewById<Button>(R.id.dialog_sign_and_submit_button_clear)
      .setOnClickListener {
        requireView().findViewById<SignaturePad>(R.id.signaturePad)
          .clear()
      }
    view.findViewById<Button>(R.id.submitSignature)
      .setOnClickListener {
        // Submit signature
        listener?.let {
          it.onSignatureSubmitted(
            requireView().findViewById<SignaturePad>(R.id.signaturePad)
              .signatureBitmap,
            arguments?.getString(ARG_RESIDENT_SELF_SERVE_PACKAGE_ID) ?: ""
          )
        }
      }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
