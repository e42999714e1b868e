package com.garberen.android.ui.pets.register

/** Where sending a pet registration stands. */
sealed class PetSubmitState {
    object Idle : PetSubmitState()
    object Submitting : PetSubmitState()
    object Success : PetSubmitState()
    data class Error(val message: String?) : PetSubmitState()
}
