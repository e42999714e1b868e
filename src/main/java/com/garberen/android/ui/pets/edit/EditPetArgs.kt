package com.garberen.android.ui.pets.edit

import android.os.Bundle
import androidx.navigation.NavArgs

/** The edit destination's argument of the pets navigation graph, as Safe Args would generate it. */
data class EditPetArgs(val petId: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("petId", this.petId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditPetArgs {
            bundle.setClassLoader(EditPetArgs::class.java.classLoader)
            val petId = bundle.getString("petId")
                ?: throw IllegalArgumentException("Required argument \"petId\" is missing and does not have an android:defaultValue")
            return EditPetArgs(petId)
        }
    }
}
