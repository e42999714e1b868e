/*
 * Builds a new map on each call from the current settings, so a token or residency written through
 * AppFlags reaches the very next request without rebuilding the client. Accept and the app name
 * are always put; the token and residency headers appear only while AppFlags holds a non-null
 * value. getHeaders is a second name for headers.
 */
package com.garberen.android.api;

import com.garberen.android.AppFlags;
import com.garberen.android.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that every API call carries: the session token, the app's name and the picked residency.
 */
public final class ApiHeaders {
    public static final String TOKEN = "X-Mobile-Doorman-Token";
    public static final String APP_NAME = "X-Mobile-Doorman-App";
    public static final String RESIDENCY = "X-Mobile-Doorman-Residency";

    private ApiHeaders() {
    }

    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put(APP_NAME, Application.getInstance().getAppNameHeader());
        String token = AppFlags.getToken();
        if (token != null) {
            headers.put(TOKEN, token);
        }
        String residencyId = AppFlags.getResidencyId();
        if (residencyId != null) {
            headers.put(RESIDENCY, residencyId);
        }
        return headers;
    }

    public static Map<String, String> getHeaders() {
        return headers();
    }
}
