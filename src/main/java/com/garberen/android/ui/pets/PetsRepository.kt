/*
 * Keeps the pet list in one LiveData of Resource and decides when to fetch it again. getPets
 * starts a load when nothing is loaded yet, when the last load failed, or when AppFlags reports
 * that pets changed; it clears that flag first, so one change leads to one reload. load posts
 * LOADING, then SUCCESS or ERROR from the asynchronous Retrofit call. getStateOf reads one pet out
 * of the same list. deletePet and updatePet set the flag on a successful response, so the next
 * getPets call reloads.
 */
package com.garberen.android.ui.pets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.garberen.android.AppFlags
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.pets.PetApi
import com.garberen.android.api.pets.updatePet
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The resident's pets, loaded once (GET pets) and again once a registration, an update or a
 * delete has raised the pets-updated flag.
 */
class PetsRepository(private val api: PetApi = PetApi.create()) {

    /**
     * Shared by every caller of getPets and getStateOf; postValue lets it be set from any thread.
     */
    private val pets = MutableLiveData<Resource<List<Pet>>>()

    fun getPets(): LiveData<Resource<List<Pet>>> {
        if (pets.value == null || pets.value?.status == Resource.Status.ERROR || AppFlags.isPetsUpdated()) {
            AppFlags.setPetsUpdated(false)
            load()
        }
        return pets
    }

    /** One pet of the list; an error when the list no longer holds it. */
    fun getStateOf(petId: String): LiveData<Resource<Pet>> = Transformations.map(getPets()) { resource ->
        when (resource.status) {
            // A successful list that lacks the id, or has null data, maps to an error, as after
            // the pet was deleted.
            Resource.Status.SUCCESS -> resource.data?.firstOrNull { it.id == petId }?.let { Resource.success(it) }
                ?: Resource.error("Pet not found")
            Resource.Status.LOADING -> Resource.loading()
            Resource.Status.ERROR -> Resource.error(resource.message)
        }
    }

    suspend fun deletePet(petId: String): Response<Unit> =
        api.deletePet(petId).also { if (it.isSuccessful) AppFlags.setPetsUpdated(true) }

    suspend fun updatePet(petId: String, petUpdate: PetUpdate): Response<ApiResponse> =
        api.updatePet(petId, petUpdate).also { if (it.isSuccessful) AppFlags.setPetsUpdated(true) }

    private fun load() {
        pets.postValue(Resource.loading())
        api.listPets().enqueue(object : Callback<List<Pet>> {
            override fun onResponse(call: Call<List<Pet>>, response: Response<List<Pet>>) {
                val body = response.body()
                // A successful response with a null body counts as an error too.
                pets.postValue(if (response.isSuccessful && body != null) Resource.success(body) else Resource.error(response.errorMessage()))
            }

            override fun onFailure(call: Call<List<Pet>>, t: Throwable) {
                pets.postValue(Resource.error(t.message))
            }
        })
    }
}
