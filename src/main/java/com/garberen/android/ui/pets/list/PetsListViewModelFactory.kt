package com.garberen.android.ui.pets.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.ui.pets.PetsRepository

/** Builds the list's view model on the shared repository. */
class PetsListViewModelFactory(private val repository: PetsRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PetsListViewModel(repository) as T
}
