/*
 * Connects ApiRequest's callback interface to a one-argument success lambda and a four-argument
 * failure lambda, as supplied by CreateReservationRequest.Creator.create.
 */
package com.garberen.android.api.reservations;

import com.garberen.android.api.ApiRequest;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Adapts the two Kotlin lambdas to OnErrorCallback without changing any argument.
 */
public final class CreateReservationCallback implements ApiRequest.OnErrorCallback {

    final Function1 success;
    final Function4 failure;

    /**
     * Package-private, so only classes in this package can build one.
     */
    CreateReservationCallback(Function1 success, Function4 failure) {
        this.success = success;
        this.failure = failure;
    }

    @Override
    public void onError(@Nullable Integer response, @Nullable String error, @NotNull ApiRequest request, @NotNull JSONObject jsonResult) {
        // No argument is checked here because response and error may be null, and the failure
        // lambda receives all four values as given.
        failure.invoke(response, error, request, jsonResult);
    }

    @Override
    public void onSuccess(@NotNull JSONObject jsonResult) {
        // A null jsonResult fails this check and throws, so the success lambda never sees null.
        Intrinsics.checkNotNullParameter(jsonResult, "jsonResult");
        success.invoke(jsonResult);
    }

}
