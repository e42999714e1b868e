/*
 * Builds the NavDirections the pet list navigates with: adding a pet needs only the action id,
 * while editing also carries the pet's id.
 */
package com.garberen.android.ui.pets.list

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garberen.thefranklinjohnstongroup.R

/** The pet list's actions of the pets navigation graph, as Safe Args would generate them. */
class PetsListFragmentDirections private constructor() {
    private data class ActionPetsListFragmentToEditPet(val petId: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_petsListFragment_to_editPet

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The "petId" key must match the one EditPetArgs.fromBundle reads, or the edit screen
            // throws.
            result.putString("petId", this.petId)
            return result
        }
    }

    companion object {
        fun actionPetsListFragmentToAddPet(): NavDirections = ActionOnlyNavDirections(R.id.action_petsListFragment_to_addPet)

        fun actionPetsListFragmentToEditPet(petId: String): NavDirections = ActionPetsListFragmentToEditPet(petId)
    }
}
