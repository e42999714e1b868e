package com.garberen.android.ui.pets.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garberen.thefranklinjohnstongroup.R

/** The register form's action of the pets navigation graph, as Safe Args would generate it. */
class RegisterPetFragmentDirections private constructor() {
    companion object {
        fun actionRegisterPetFragmentToPetsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registerPetFragment_to_petsFragment)
    }
}
