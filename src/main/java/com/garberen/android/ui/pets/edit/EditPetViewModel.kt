/*
 * Turns one pet's repository resource and the results of delete and update calls into a single
 * EditPetState stream for the edit screen. The resource is attached to the mediator at
 * construction through PetEditObserver. deletePet and updatePet post Loading and then their
 * outcome from a viewModelScope coroutine, so whichever source writes last decides what the screen
 * shows. hasUnsavedChanges reads the same resource to compare a draft with the loaded pet.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.PetsRepository
import com.garberen.android.ui.pets.Resource
import com.garberen.android.util.errorMessage
import kotlinx.coroutines.launch
import java.io.IOException

class EditPetViewModel(
    private val petId: String,
    private val petsRepository: PetsRepository
) : ViewModel() {

    private val state = MediatorLiveData<EditPetState>()
    /**
     * Renaming the JVM getter keeps the delegated property from clashing with the private
     * getPetDetail() function, which would otherwise have the same JVM signature.
     */
    @get:JvmName("petDetailState")
    private val petDetail by lazy { petsRepository.getStateOf(petId) }

    init {
        // The repository resource drives Loading, ShowPet and PetRemoved until the ViewModel is
        // cleared.
        state.addSource(getPetDetail(), PetEditObserver(state))
    }


    fun getState(): LiveData<EditPetState> = state

    /**
     * Shows Loading at once, then posts Deleted on a successful response or DeleteFailed with the
     * response's error message; an IOException gives DeleteFailed(null), and other exceptions are
     * not caught here.
     */
    fun deletePet() {
        state.postValue(EditPetState.Loading)
        viewModelScope.launch {
            try {
                val response = petsRepository.deletePet(petId)
                when (response.isSuccessful) {
                    false -> {
                        val error = response.errorMessage()
                        state.postValue(EditPetState.DeleteFailed(error))
                    }
                    true -> state.postValue(EditPetState.Deleted)
                }
            } catch (exception: IOException) {
                state.postValue(EditPetState.DeleteFailed(null))
            }
        }
    }

    /**
     * Returns false whenever the pet has not loaded successfully, for example while LOADING or
     * after ERROR, so only a loaded pet is compared with the draft; a SUCCESS resource with null
     * data throws.
     */
    fun hasUnsavedChanges(petUpdate: PetUpdate): Boolean {
        return when (getPetDetail().value?.status) {
            Resource.Status.SUCCESS -> {
                val pet = getPetDetail().value?.data ?: throw IllegalArgumentException("Pet was null when resource was success")
                PetUpdateValidator.hasChanges(petUpdate, pet)
            }
            else -> false
        }
    }

    /**
     * Mirrors deletePet: Loading first, then Updated, or UpdateFailed with the server message, or
     * UpdateFailed(null) on an IOException.
     */
    fun updatePet(petUpdate: PetUpdate) {
        state.postValue(EditPetState.Loading)
        viewModelScope.launch {
            try {
                val response = petsRepository.updatePet(petId, petUpdate)
                when (response.isSuccessful) {
                    true -> state.postValue(EditPetState.Updated)
                    false -> {
                        val error = response.errorMessage()
                        state.postValue(EditPetState.UpdateFailed(error))
                    }
                }
            } catch (exception: IOException) {
                state.postValue(EditPetState.UpdateFailed(null))
            }
        }
    }

    private fun getPetDetail(): LiveData<Resource<Pet>> {
        return petDetail
    }

    private class PetEditObserver(
        private val state: MediatorLiveData<EditPetState>
    ) : Observer<Resource<Pet>> {
        /**
         * Runs on the main thread as a mediator source, so it sets state directly; a SUCCESS
         * without data throws instead of showing an empty pet, and ERROR is shown as the pet
         * having been removed.
         */
        override fun onChanged(resource: Resource<Pet>) {
            when (resource.status) {
                Resource.Status.LOADING -> state.value = EditPetState.Loading
                Resource.Status.SUCCESS -> {
                    val pet = resource.data ?: throw IllegalArgumentException("Pet was null when resource was success")
                    state.value = EditPetState.ShowPet(pet)
                }
                Resource.Status.ERROR -> state.value = EditPetState.PetRemoved
            }
        }
    }
}
