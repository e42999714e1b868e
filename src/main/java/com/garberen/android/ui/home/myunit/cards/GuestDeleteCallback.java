/*
 * Reports the result of a guest delete request with a short toast. On failure it only shows the
 * failure message. On success it shows the success message and then runs onDeleted, which removes
 * the guest's row, so the row stays whenever the request fails.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.widget.Toast;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class GuestDeleteCallback implements ApiRequest.OnErrorCallback {

    final Context context;
    final Function0 onDeleted;

    GuestDeleteCallback(Context context, Function0 onDeleted) {
        this.context = context;
        this.onDeleted = onDeleted;
    }

    @Override
    public void onFailure(Integer code, String message, ApiRequest failedRequest, JSONObject response) {
        // The code, message and response body are ignored, so every failure gets the same toast.
        Intrinsics.checkNotNullParameter(failedRequest, "failedRequest");
        ViewUtilsKt.showToast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject jsonResult) {
        Intrinsics.checkNotNullParameter(jsonResult, "jsonResult");
        ViewUtilsKt.showToast(context, R.string.message_my_unit_visitor_delete_success, Toast.LENGTH_SHORT);
        onDeleted.invoke();
    }
}
