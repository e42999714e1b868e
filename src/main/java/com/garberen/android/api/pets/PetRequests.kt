/*
 * Extension functions on PetApi that wrap a pet model in its request body. Each one overloads
 * PetApi's own method of the same name by parameter type and forwards the call to it.
 */
package com.garberen.android.api.pets;

import com.garberen.android.api.ApiResponse;
import com.garberen.android.model.PetRegistration;
import com.garberen.android.model.PetUpdate;

import retrofit2.Response;

suspend fun PetApi.registerPet(petRegistration: PetRegistration): Response<ApiResponse> =
    registerPet(
        body = PetRegistrationRequest(petRegistration)
    )

/**
 * ticketId is passed through unchanged, and only petUpdate is wrapped in a body.
 */
suspend fun PetApi.updatePet(
    ticketId: String,
    petUpdate: PetUpdate
): Response<ApiResponse> =
    updatePet(
        ticketId = ticketId,
        body = PetUpdateRequest(petUpdate)
    )
