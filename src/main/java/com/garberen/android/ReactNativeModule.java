/*
 * Exposes to React Native JavaScript, under the module name "ReactBridge", the API base URL and
 * request headers (through callbacks) and the primary color (as a synchronous call). Values come
 * from the Application singleton and ApiHeaders at the moment of each call.
 */
package com.garberen.android;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garberen.android.api.ApiHeaders;
import com.garberen.thefranklinjohnstongroup.R;

import org.json.JSONObject;

public class ReactNativeModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public ReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ReactBridge";
    }

    @ReactMethod
    public void getApiBaseUrl(Callback cb) {
        cb.invoke(Application.getInstance().getEndpoint());
    }

    @ReactMethod
    public void requestHeaders(Callback cb) {
        // The header map is serialized as a JSON object string, so the JS side receives a single
        // string to parse.
        cb.invoke(new JSONObject(ApiHeaders.getHeaders()).toString());
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPrimaryColor() {
        Context context = Application.getAppContext();
        // toHexString gives the ARGB color as hex, and substring(2) drops the alpha byte. Example:
        // opaque 0xFF3366CC becomes "ff3366cc", then "3366cc", and the result is "#3366cc".
        return "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorHeader)).substring(2);
    }
}
