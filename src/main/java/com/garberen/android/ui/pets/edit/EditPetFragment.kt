/*
 * Shows one pet, chosen by the petId navigation argument, and lets the user edit its fields and
 * photo, then save or remove it. Button taps go to EditPetViewModel, and the screen reacts only to
 * the states it emits, through handleViewState. A picked photo comes back in onActivityResult. It
 * is decoded off the main thread and kept as a Base64 string in petImageUrl, which collectFormData
 * sends with the update. The back-press callback is built in onViewCreated and registered only in
 * onResume, where it checks for unsaved changes before leaving.
 */
package com.garberen.android.ui.pets.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.PetForm
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.pets.PetsViewModel
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.bitmapToBase64
import com.garberen.android.util.loadImage
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditPetFragment : BaseFragment() {

    override val title: String = "Edit Pet"

    private val args by navArgs<EditPetArgs>()

    private lateinit var petForm: PetForm
    private var backPressCallback: BackPressCallback? = null
    /**
     * Holds the Base64 of a newly picked photo, not a URL. It stays null until the user picks one,
     * so an update made without a new photo sends a null imageUrl.
     */
    private var petImageUrl: String? = null

    private fun handleViewState(viewState: EditPetState) {
        // Initial and Loading lock the form. Every finished or failed operation unlocks it, but
        // SnackbarMessage only shows text and leaves the controls as they were.
        when (viewState) {
            is EditPetState.Idle -> Unit
            is EditPetState.Initial,
            is EditPetState.Loading -> disableControls()
            is EditPetState.ShowPet -> showPet(viewState.pet)
            is EditPetState.Deleted, is EditPetState.Updated -> {
                enableControls()
                findNavController().navigateUp()
            }
            is EditPetState.PetRemoved -> {
                enableControls()
                // The building name is put into the dialog text to say where the pet was removed
                // from.
                val buildingName: String = Application.getInstance().currentBuilding.name
                MaterialDialog(requireContext()).show {
                    title(R.string.edit_pet_dialog_title_pet_removed)
                    message(text = getString(R.string.edit_pet_dialog_content_pet_removed, buildingName))
                    positiveButton(R.string.done)
                    // Navigation is tied to dismissal, not only to the button, so any way of
                    // closing the dialog leaves this screen.
                    setOnDismissListener {
                        findNavController().navigateUp()
                    }
                }
            }
            is EditPetState.UpdateFailed -> {
                enableControls()
                requireView().showSnackbar(viewState.message)
            }
            is EditPetState.DeleteFailed -> {
                enableControls()
                requireView().showSnackbar(viewState.message)
            }
            is EditPetState.SnackbarMessage -> {
                requireView().showSnackbar(viewState.message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Show progress indicator
                    setProcessingImage(true)
                    // Decoding and Base64 encoding run on Dispatchers.Default, and every view
                    // change below switches back to Main.
                    launch(Dispatchers.Default) {
                        val bitmap = ImageSourceActivity.getBitmapFromResults(requireContext(), data)
                        // If no bitmap comes back, only the spinner is hidden and petImageUrl
                        // keeps its previous value.
                        if (bitmap == null) {
                            withContext(Dispatchers.Main) {
                                setProcessingImage(false)
                            }
                            return@launch
                        }

                        // Show selected image
                        withContext(Dispatchers.Main) {
                            requireView().findViewById<CircleImageView>(R.id.editPetImage).setImageBitmap(bitmap)
                        }

                        // Update our chosen pet image
                        petImageUrl = bitmap.bitmapToBase64()

                        // Hide progress indicator
                        withContext(Dispatchers.Main) {
                            setProcessingImage(false)
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edit_pet, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The callback is null until onViewCreated runs. It is registered with this fragment as
        // lifecycle owner, so it stops handling back presses once that lifecycle ends.
        backPressCallback?.let { callback ->
            requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views on screen
        petForm = PetForm(view)
        petForm.setup()

        // Get the existing pet data
        val petId = args.petId
        // PetsViewModel is scoped to the activity, so its repository is shared beyond this screen.
        // EditPetViewModel is scoped to this fragment and built by a factory that receives the pet
        // id and that repository.
        val petsViewModel = ViewModelProviders.of(requireActivity()).get(PetsViewModel::class.java)
        val editViewModel = ViewModelProviders.of(
            this,
            EditPetViewModelFactory(petId, petsViewModel.repository)
        ).get(EditPetViewModel::class.java)

        // Listen for state updates
        editViewModel.getState().observe(viewLifecycleOwner, { viewState ->
            handleViewState(viewState)
        })

        // Choose photo button and add picture button
        view.findViewById<FrameLayout>(R.id.editPetEditImageContainer).setOnClickListener(ImageClickListener(this))

        // Update pet button
        view.findViewById<Button>(R.id.editPetUpdateButton).setOnClickListener(UpdateClickListener(this, editViewModel))

        // Remove pet button
        view.findViewById<Button>(R.id.editPetDeleteButton).setOnClickListener(DeleteClickListener(this, editViewModel))

        // Created here because it needs editViewModel; it is added to the dispatcher in onResume.
        backPressCallback = BackPressCallback(editViewModel)
    }

    /**
     * Builds the payload from the form as it is right now. Both the update button and the
     * unsaved-changes check use it, so the two compare the same shape. Species is lowercased; for
     * example, "Dog" becomes "dog".
     */
    private fun collectFormData(): PetUpdate {
        val form = petForm.getModel()

        return PetUpdate(
            id = args.petId,
            name = form.name,
            birthDate = form.birthDate,
            species = form.species.lowercase(),
            breed = form.breed,
            color = form.color,
            sex = form.sex,
            weight = form.weight,
            vetName = form.vetName,
            vetPhone = form.vetPhone,
            vaccinationDate = form.lastVaccination,
            isSpayed = form.isSpayed,
            microchip = form.microchip,
            allergies = form.allergies,
            medications = form.medications,
            isIndoor = form.isIndoor,
            hasInsurance = form.hasInsurance,
            imageUrl = petImageUrl
        )
    }

    /**
     * It is enabled from construction, so while registered it takes every back press. It leaves
     * directly only when hasUnsavedChanges is false, and otherwise only after the user confirms
     * Close.
     */
    private inner class BackPressCallback(private val viewModel: EditPetViewModel) :
        OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Check if we have unsaved changes
            if (viewModel.hasUnsavedChanges(collectFormData())) {
                // Prompt user
                MaterialDialog(requireContext()).show {
                    message(R.string.pet_dialog_unsaved_changes)
                    positiveButton(R.string.close) {
                        navigateUp()
                    }
                    negativeButton(R.string.cancel)
                }
            } else {
                navigateUp()
            }
        }

        private fun navigateUp() {
            findNavController().navigateUp()
        }
    }

    /**
     * Only the spinner and the two action buttons change here; the form fields and the image
     * container keep their state.
     */
    private fun setProcessingImage(processing: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.editPetEditImageProcessingProgress).visibility =
            if (processing) View.VISIBLE else View.GONE

        // Disable views
        requireView().findViewById<Button>(R.id.editPetUpdateButton).isEnabled = !processing
        requireView().findViewById<Button>(R.id.editPetDeleteButton).isEnabled = !processing
    }

    /**
     * The activity progress indicator is shown only when the host is a PetsActivity; other hosts
     * skip that step.
     */
    private fun disableControls() {
        (requireActivity() as? PetsActivity)?.showProgress()
        petForm.setEditable(false)
        requireView().findViewById<FrameLayout>(R.id.editPetEditImageContainer).isEnabled = false
        requireView().findViewById<Button>(R.id.editPetUpdateButton).isEnabled = false
        requireView().findViewById<Button>(R.id.editPetDeleteButton).isEnabled = false
    }

    private fun enableControls() {
        (requireActivity() as? PetsActivity)?.hideProgress()
        petForm.setEditable(true)
        requireView().findViewById<FrameLayout>(R.id.editPetEditImageContainer).isEnabled = true
        requireView().findViewById<Button>(R.id.editPetUpdateButton).isEnabled = true
        requireView().findViewById<Button>(R.id.editPetDeleteButton).isEnabled = true
    }

    /**
     * The stored image is loaded from pet.imageUrl, but petImageUrl is left untouched, so the
     * existing photo is not sent back on update.
     */
    private fun showPet(pet: Pet) {
        val imageView = requireView().findViewById<CircleImageView>(R.id.editPetImage)
        imageView.loadImage(pet.imageUrl)
        petForm.bindPet(pet)
    }

    /**
     * Each listener holds the fragment and is debounced with the 500L interval passed to
     * DebouncedClickListener. This limits repeat taps from opening several pickers or sending
     * several requests.
     */
    private class ImageClickListener(private val fragment: EditPetFragment) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            val intent = ImageSourceActivity.newIntent(fragment.requireContext())
            // The result is delivered to onActivityResult with this request code.
            fragment.startActivityForResult(intent, REQUEST_IMAGE)
        }
    }

    private class UpdateClickListener(
        private val fragment: EditPetFragment,
        private val viewModel: EditPetViewModel,
    ) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            // Reads the form at tap time; the outcome arrives later as an Updated or UpdateFailed
            // state.
            val petUpdate = fragment.collectFormData()
            viewModel.updatePet(petUpdate)
        }
    }

    private class DeleteClickListener(
        private val fragment: EditPetFragment,
        private val viewModel: EditPetViewModel,
    ) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            MaterialDialog(fragment.requireContext()).show {
                message(R.string.edit_pet_dialog_content_confirm_remove)
                // Deletion starts only from the positive button; Cancel just closes the dialog.
                positiveButton(R.string.remove) {
                    viewModel.deletePet()
                }
                negativeButton(R.string.cancel)
            }
        }
    }

    companion object {

        /**
         * Only this code is handled in onActivityResult; any other code is passed to super.
         */
        private const val REQUEST_IMAGE = 888
    }
}
