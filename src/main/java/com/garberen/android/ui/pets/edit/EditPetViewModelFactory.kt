package com.garberen.android.ui.pets.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.ui.pets.PetsRepository

/** Builds the edit view model for one pet on the shared repository. */
class EditPetViewModelFactory(
    private val petId: String,
    private val repository: PetsRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EditPetViewModel(petId, repository) as T
}
