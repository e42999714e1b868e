/*
 * Maps the repository's pets resource into PetsListState values for the list screen: SUCCESS
 * becomes Loaded, LOADING becomes Loading, and ERROR becomes Error carrying the resource message.
 */
package com.garberen.android.ui.pets.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.ui.pets.PetsRepository
import com.garberen.android.ui.pets.Resource

class PetsListViewModel(private val petsRepository: PetsRepository) : ViewModel() {
    /**
     * Because this is a getter, each read calls getPets and maps a new LiveData; a SUCCESS with
     * null data throws instead of showing an empty list.
     */
    val petsState: LiveData<PetsListState>
        get() = Transformations.map(petsRepository.getPets()) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val pets = resource.data ?: throw IllegalArgumentException("Pets was null when the resource returned success")
                    PetsListState.Loaded(pets)
                }
                Resource.Status.LOADING -> PetsListState.Loading
                Resource.Status.ERROR -> PetsListState.Error(resource.message)
            }
        }
}
