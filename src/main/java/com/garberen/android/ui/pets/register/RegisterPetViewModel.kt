/*
 * Keeps the pending pet registration and submits it once a signature is supplied, reporting
 * progress as a LiveData state. setPetRegistration must come before sign, or sign reports an error
 * without calling the API. The state moves from Idle to Submitting, then to Success or Error, and
 * reset returns it to Idle.
 */
package com.garberen.android.ui.pets.register

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garberen.android.api.pets.PetApi
import com.garberen.android.api.pets.registerPet
import com.garberen.android.model.PetRegistration
import com.garberen.android.util.bitmapToBase64
import com.garberen.android.util.errorMessage

import java.io.IOException

import kotlinx.coroutines.launch

class RegisterPetViewModel : ViewModel() {

    /**
     * Lazy, so the API client is only built when the first submission is made.
     */
    private val repository: PetApi by lazy { PetApi.create() }

    private val state: MutableLiveData<PetSubmitState> = MutableLiveData()
    private var petRegistration: PetRegistration? = null

    init {
        state.value = PetSubmitState.Idle
    }

    fun reset() {
        // postValue applies later on the main thread, while the registration is cleared right
        // away.
        state.postValue(PetSubmitState.Idle)
        petRegistration = null
    }

    fun getState(): LiveData<PetSubmitState> = state

    fun setPetRegistration(petRegistration: PetRegistration) {
        this.petRegistration = petRegistration
    }

    fun sign(signatureBitmap: Bitmap) {
        // Setting value directly requires the main thread, and observers see Submitting before the
        // coroutine runs.
        state.value = PetSubmitState.Submitting
        viewModelScope.launch {
            val signature = signatureBitmap.bitmapToBase64()
            // Nothing to submit when no registration has been set, which is reported as a failure
            val userRegistration = petRegistration?.copy(signature = signature)
                ?: return@launch state.postValue(PetSubmitState.Error(null))
            try {
                val response = repository.registerPet(userRegistration)
                // A response outside the success range becomes an Error carrying the message
                // extracted from it.
                when (response.isSuccessful) {
                    true -> state.postValue(PetSubmitState.Success)
                    else -> state.postValue(PetSubmitState.Error(response.errorMessage()))
                }
            } catch (ex: IOException) {
                // A network-level failure becomes an Error with no message.
                state.postValue(PetSubmitState.Error(null))
            }
        }
    }

}
