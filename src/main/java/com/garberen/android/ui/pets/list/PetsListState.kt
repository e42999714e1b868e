/*
 * The pet list's three states: loading, the loaded pets, or an error's message.
 */
package com.garberen.android.ui.pets.list

import com.garberen.android.model.Pet

/** What the pet list shows. */
sealed class PetsListState {
    object Loading : PetsListState()
    data class Loaded(val pets: List<Pet>) : PetsListState()
    data class Error(val message: String?) : PetsListState()
}
