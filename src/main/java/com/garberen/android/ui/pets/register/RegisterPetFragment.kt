/*
 * Runs the pet registration screen: it builds a PetForm over the inflated layout, fills the header
 * with the current building's HTML, and wires the terms checkbox, terms link and submit button. On
 * a valid submit the form is packed into a PetRegistration and handed to an activity-scoped
 * RegisterPetViewModel. That view model's PetSubmitState stream then drives disabling and
 * re-enabling the form, the error snackbar and leaving the screen on success. A picked photo comes
 * back through onActivityResult, is decoded off the main thread and kept as Base64 in photoPath
 * for the next request. Back presses go through a confirmation dialog registered on each resume.
 */
package com.garberen.android.ui.pets.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.model.PetRegistration
import com.garberen.android.ui.pets.PetForm
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.ui.views.AddPhotoView
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.bitmapToBase64
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.openCustomTab
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toastNetworkError
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.sufficientlysecure.htmltextview.HtmlTextView
import timber.log.Timber
import java.util.UUID

class RegisterPetFragment : BaseFragment() {
    override val title = "Register Pet"
    override val screenName: String
        get() = title

    // Base64 encoding of the picked pet photo
    private var photoPath: String? = null
    /**
     * Assigned in onViewCreated; buildRequest, validateForm and the enable and disable helpers
     * read it, so calling them before the view exists throws.
     */
    private lateinit var petForm: PetForm
    /**
     * Created on first use and then fixed for this fragment instance, so repeated submits from the
     * same screen send the same session id.
     */
    private val sessionId: String by lazy {
        UUID.randomUUID().toString()
    }
    /**
     * Starts enabled, so every back press shows the unsaved-changes dialog instead of leaving at
     * once.
     */
    private val backPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val context = requireContext()
                MaterialDialog(context).show {
                    message(R.string.pet_dialog_unsaved_changes)
                    positiveButton(R.string.close) {
                        // Leaves without submitting; cancelling only dismisses the dialog and
                        // keeps the form as it is.
                        findNavController().navigateUp()
                    }
                    negativeButton(R.string.cancel)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_pet, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Passing the fragment as lifecycle owner ties the callback to this fragment's lifecycle
        // rather than keeping it on the activity's dispatcher indefinitely.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the view model and its submit state outlive this fragment's
        // view.
        val viewModel = ViewModelProviders.of(requireActivity()).get(RegisterPetViewModel::class.java)
        // The lambda runs when the photo view asks for an image; the request code 920 must match
        // the one checked in onActivityResult.
        petForm = PetForm(view) {
            startActivityForResult(ImageSourceActivity.newIntent(requireContext()), 920)
        }
        petForm.setup()
        showBuildingInfo()
        setupListeners()
        bindSubmitButton(viewModel)

        // Observing with the view lifecycle stops updates once the view is destroyed, so
        // requireView inside the handlers has a view.
        viewModel.getState().observe(viewLifecycleOwner) { state ->
            Timber.d(state.toString())
            when (state) {
                is PetSubmitState.Idle -> enableForm()
                is PetSubmitState.Submitting -> disableForm()
                is PetSubmitState.Success -> {
                    // The view model outlives this fragment, so it is reset here before leaving
                    // the screen.
                    viewModel.reset()
                    AppFlags.setPetsUpdated(true)
                    toastNetworkError(R.string.register_pet_submitted)
                    findNavController().navigateUp()
                    enableForm()
                }
                is PetSubmitState.Error -> {
                    enableForm()
                    // Fields are re-enabled first so the user can correct and resubmit after
                    // reading the message.
                    requireView().showSnackbar(state.message)
                }
            }
        }
    }

    private fun bindSubmitButton(viewModel: RegisterPetViewModel) {
        requireView().findViewById<Button>(ResourceIds.registerPetFinishAndSubmit).setOnClickListener(
            object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    // Passing true marks invalid fields and scrolls to the top; nothing is sent
                    // while the form is invalid.
                    if (validateForm(true)) {
                        viewModel.setPetRegistration(buildRequest())
                        // Leaves right after handing over the request; the result is reported only
                        // through the view model's state.
                        navigateBack()
                    }
                }
            }
        )
    }

    /**
     * Arguments are positional, so their order must match the PetRegistration constructor;
     * photoPath is null when no photo was picked.
     */
    private fun buildRequest(): PetRegistration {
        return PetRegistration(
            sessionId,
            petForm.petName,
            petForm.birthDate,
            petForm.petType.lowercase(),
            petForm.otherType,
            petForm.color,
            petForm.weight,
            petForm.approxAge,
            petForm.description,
            petForm.special,
            petForm.vaccinationDate,
            petForm.hypoallergenic,
            petForm.leashRequired,
            petForm.spayedOrNeutered,
            petForm.vaccinated,
            petForm.licensed,
            petForm.microchip,
            requireView().findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).isChecked,
            photoPath
        )
    }

    private fun navigateBack() {
        // Only closes the keyboard when some view currently has focus.
        requireActivity().currentFocus?.closeKeyboard()
        findNavController().navigate(RegisterPetFragmentDirections.actionRegisterPetFragmentToPetsFragment())
    }

    private fun disableForm() {
        (requireActivity() as? PetsActivity)?.showLoading()
        // Disables each input while a submit is in flight so the request cannot be changed or sent
        // twice.
        requireView().findViewById<HtmlTextView>(ResourceIds.registerPetHeaderText).isEnabled = false
        petForm.setFieldsEnabled(false)
        requireView().findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).isEnabled = false
        requireView().findViewById<TextView>(ResourceIds.registerPetTermsAndConditionsAcceptedText).isEnabled = false
        requireView().findViewById<Button>(ResourceIds.registerPetFinishAndSubmit).isEnabled = false
        requireView().findViewById<AddPhotoView>(ResourceIds.petFormPhoto).isEnabled = false
    }

    private fun enableForm() {
        (requireActivity() as? PetsActivity)?.hideLoading()
        petForm.setFieldsEnabled(true)
        requireView().findViewById<HtmlTextView>(ResourceIds.registerPetHeaderText).isEnabled = true
        requireView().findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).isEnabled = true
        requireView().findViewById<TextView>(ResourceIds.registerPetTermsAndConditionsAcceptedText).isEnabled = true
        // Validated without errors, so re-enabling never marks fields; for example an unchecked
        // terms box leaves submit disabled.
        requireView().findViewById<Button>(ResourceIds.registerPetFinishAndSubmit).isEnabled = validateForm(false)
        requireView().findViewById<AddPhotoView>(ResourceIds.petFormPhoto).isEnabled = true
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(ResourceIds.registerPetTermsAndConditionsAcceptedText).setOnClickListener {
            val building = Application.getInstance().currentBuilding
            // Does nothing when the building has no terms URL.
            val url = building.petTermsUrl ?: return@setOnClickListener
            openCustomTab(url, requireContext())
        }

        requireView().findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).setOnCheckedChangeListener { _, isChecked ->
            val button = requireView().findViewById<Button>(ResourceIds.registerPetFinishAndSubmit)
            // Follows only the checkbox; the other fields are checked again when submit is
            // pressed.
            button.isEnabled = isChecked
        }
    }

    private fun validateForm(addErrors: Boolean): Boolean {
        // The form is validated first so its field errors appear even when the terms box is what
        // fails.
        var valid = petForm.validate(addErrors)

        val termsConditions = requireView().findViewById<CheckBox>(ResourceIds.registerPetTermsAndConditionsAcceptedCheckbox).isChecked
        if (!termsConditions) {
            valid = false
        }

        // Feedback is given only when requested, so enableForm can test validity quietly.
        if (!valid && addErrors) {
            requireView().findViewById<ScrollView>(ResourceIds.registerPetScrollView).smoothScrollTo(0, 0)
            toastNetworkError(R.string.register_pet_error_required_fields)
        }

        return valid
    }

    private fun showBuildingInfo() {
        val building = Application.getInstance().currentBuilding
        val headerHtml = building.petRegistrationHeader

        val header = requireView().findViewById<HtmlTextView>(ResourceIds.registerPetHeaderText)
        header.setHtml(headerHtml)
        // Turns links in the header into clickable spans; returning true marks the click as
        // handled here.
        BetterLinkMovementMethod.linkifyHtml(header).setOnLinkClickListener { _, url ->
            openCustomTab(url, requireContext())
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Matches the request code started from the PetForm callback; any other code goes to
            // the base class.
            920 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<AddPhotoView>(ResourceIds.petFormPhoto).setPreviewLoading(true)
                    // Decoding and Base64 encoding run on the default dispatcher to keep image
                    // work off the main thread.
                    launch(Dispatchers.Default) {
                        val bitmap = ImageSourceActivity.getBitmapFromResults(requireContext(), data)
                        if (bitmap != null) {
                            // Set on the background thread before the preview, so a submit after
                            // the preview sends this photo. If no bitmap comes back, only the
                            // loading state is cleared and the earlier photo, if any, is kept.
                            photoPath = bitmap.bitmapToBase64()
                            // View updates must run on the main thread, so the preview is set
                            // after switching back.
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<AddPhotoView>(ResourceIds.petFormPhoto).setImagePreview(bitmap)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<AddPhotoView>(ResourceIds.petFormPhoto).setPreviewLoading(false)
                            }
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
