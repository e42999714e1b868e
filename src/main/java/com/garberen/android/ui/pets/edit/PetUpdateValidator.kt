/*
 * Returns true as soon as any form value differs from the loaded pet's, checking the fields one by
 * one. A non-null imageUrl counts as a change whatever the pet holds.
 */
package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate

/** Tells whether an edit form's values change the pet as loaded. */
object PetUpdateValidator {
    /**
     * Species alone ignores case, so "Dog" against "dog" is no change.
     */
    fun hasChanges(petUpdate: PetUpdate, pet: Pet): Boolean =
        petUpdate.imageUrl != null ||
            petUpdate.name != pet.name ||
            petUpdate.birthDate != pet.birthDate ||
            !petUpdate.species.equals(pet.species, ignoreCase = true) ||
            petUpdate.breed != pet.breed ||
            petUpdate.color != pet.color ||
            petUpdate.sex != pet.sex ||
            petUpdate.weight != pet.weight ||
            petUpdate.vetName != pet.vetName ||
            petUpdate.vetPhone != pet.vetPhone ||
            petUpdate.vaccinationDate != pet.vaccinationDate ||
            petUpdate.isSpayed != pet.isSpayed ||
            petUpdate.microchip != pet.microchip ||
            petUpdate.allergies != pet.allergies ||
            petUpdate.medications != pet.medications ||
            petUpdate.isIndoor != pet.isIndoor ||
            petUpdate.hasInsurance != pet.hasInsurance
}
