/*
 * The states the edit screen renders: the pet shown, loading, the outcome of an update or delete,
 * and one-off messages; failure states carry the API's message, which may be null.
 */
package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet

/** What the edit screen shows. */
sealed class EditPetState {
    object Idle : EditPetState()
    object Initial : EditPetState()
    object Loading : EditPetState()
    data class ShowPet(val pet: Pet) : EditPetState()
    object Updated : EditPetState()
    object Deleted : EditPetState()
    object PetRemoved : EditPetState()
    data class UpdateFailed(val message: String?) : EditPetState()
    data class DeleteFailed(val message: String?) : EditPetState()
    data class SnackbarMessage(val message: String?) : EditPetState()
}
