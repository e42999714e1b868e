package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Result of the guest delete request. A toast shows either way, and onDeleted runs only on
 * success, after the toast.
 */
public final class GuestDeleteCallback implements ApiRequest.OnErrorCallback {

    final Context context;
    final Function0 onDeleted;

    GuestDeleteCallback(Context context, Function0 function0) {
        this.context = context;
        this.onDeleted = function0;
    }

    @Override
    public void onFailure(Integer integer, String s, ApiRequest failedRequest, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(failedRequest, "failedRequest");
        ViewUtilsKt.showToast(context, R.string.message_delete_action_failure, 0);
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(jSONObject, "jsonResult");
        ViewUtilsKt.showToast(context, R.string.message_my_unit_visitor_delete_success, 0);
        onDeleted.invoke();
    }
}
