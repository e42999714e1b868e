package com.garberen.android.api;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.garberen.thefranklinjohnstongroup.R;

import org.json.JSONObject;

/**
 * A request callback that reports a failure in a Snackbar on the given view: the error message
 * given here, else the server's message, else the network error text. A request with retry
 * enabled gets a Retry action that runs it again.
 */
public abstract class ApiCallback implements ApiRequest.OnErrorCallback {
    protected final View view;
    @StringRes
    private final int errorMessage;

    public ApiCallback(View view) {
        this(view, 0);
    }

    public ApiCallback(View view, @StringRes int errorMessage) {
        this.view = view;
        this.errorMessage = errorMessage;
    }

    @Override
    public abstract void onSuccess(JSONObject jsonResult);

    @Override
    public void onFailure(Integer code, String message, ApiRequest failedRequest, JSONObject response) {
        if (view == null) {
            return;
        }
        CharSequence text;
        if (errorMessage != 0) {
            text = view.getContext().getText(errorMessage);
        } else if (message != null && !message.isEmpty()) {
            text = message;
        } else {
            text = view.getContext().getText(R.string.network_error_text);
        }
        if (failedRequest.isRetryEnabled()) {
            Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, v -> failedRequest.execute())
                    .show();
        } else {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        }
    }
}
