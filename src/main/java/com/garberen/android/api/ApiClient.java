package com.garberen.android.api;

import android.os.Handler;
import android.os.Looper;

import com.garberen.android.Application;
import com.garberen.android.util.GsonUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client and Retrofit of the app. Its base is the endpoint setting
 * (Application.getEndpoint()) plus "api/"; every request carries ApiHeaders.
 */
public final class ApiClient {
    public static ApiClient instance = new ApiClient();

    private final OkHttpClient httpClient;
    private final Retrofit retrofit;

    private ApiClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    for (Map.Entry<String, String> header : ApiHeaders.headers().entrySet()) {
                        // A header that the call sets itself (a per-call token) wins.
                        if (request.header(header.getKey()) == null) {
                            builder.header(header.getKey(), header.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                // enqueue() answers on the main thread (Retrofit picks that only where it detects Dalvik).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /** The API's base URL: the endpoint setting plus "api/". */
    public static String getBaseUrl() {
        String endpoint = Application.getInstance().getEndpoint();
        return (endpoint.endsWith("/") ? endpoint : endpoint + "/") + "api/";
    }

    public static Retrofit retrofit() {
        return instance.retrofit;
    }

    public static Retrofit getRetrofit() {
        return retrofit();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /** Builds the client anew, so that a changed endpoint setting takes effect. */
    public static void reset() {
        instance = new ApiClient();
    }
}
