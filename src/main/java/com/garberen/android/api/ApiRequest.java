/*
 * execute builds the URL from ApiClient's base plus the joined paths, putting params in the query
 * for GET and in a JSON body otherwise. A GET with positive cacheTime and no refresh first looks
 * for a young enough answer in the static cache and, on a hit, skips the network. Otherwise it may
 * show a progress dialog on the activity that ACTIVITY_TRACKER last saw, enqueues the call on
 * ApiClient's OkHttp client and posts the outcome to the main thread. The cache is shared
 * process-wide and locked on itself, since OkHttp callbacks write to it from background threads.
 */
package com.garberen.android.api;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garberen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A JSON request to the API that reports to a callback on the main thread. GET answers are kept in
 * a cache for cacheTime milliseconds, grouped under the request's path (its cache key); a write
 * that succeeds empties the cache.
 */
public class ApiRequest {
    /**
     * GET is the only method whose params go into the query and whose answers are stored in the
     * cache.
     */
    public enum HttpMethod { GET, POST, PUT, PATCH, DELETE }

    /** What a request hands its outcome to. */
    public interface RequestCallback {
        void onSuccess(JSONObject jsonResult);

        /**
         * For a network error code and response are null; for an HTTP error code is the status and
         * response is the parsed body, or null when it isn't a JSON object.
         */
        void onFailure(Integer code, String message, ApiRequest failedRequest, JSONObject response);
    }

    /** A callback that may name its failure handler onError instead of onFailure. */
    public interface OnErrorCallback extends RequestCallback {
        /**
         * Empty by default, so a callback that overrides neither onError nor onFailure ignores
         * failures.
         */
        default void onError(Integer code, String message, ApiRequest request, JSONObject response) {
        }

        @Override
        default void onFailure(Integer code, String message, ApiRequest failedRequest, JSONObject response) {
            onError(code, message, failedRequest, response);
        }
    }

    public interface Callback extends OnErrorCallback {
    }

    /** How long a GET answer stays in the cache unless the request says otherwise. */
    public static final long DEFAULT_CACHE_TIME = 5 * 60 * 1000L;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Every callback is posted here, including cache hits, so the handler always runs on the main
     * thread and never inside execute itself.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Cache key to (full URL to answer). Example: a GET of "users/current" with ?page=1 and one
     * with ?page=2 are two entries under one key, and clearCache("users/current") drops both.
     */
    private static final Map<String, Map<String, CachedResult>> CACHE = new HashMap<>();
    /**
     * Held weakly so that a destroyed activity is not kept in memory by this static field.
     */
    private static WeakReference<Activity> foreground = new WeakReference<>(null);

    /** Registered by the Application, so that showProgress has an activity to show its dialog on. */
    public static final Application.ActivityLifecycleCallbacks ACTIVITY_TRACKER = new ForegroundTracker();

    /**
     * Joined with "/" to form both the cache key and the URL relative to the API base.
     */
    protected String[] paths;
    protected JSONObject params = new JSONObject();
    protected final HttpMethod method;
    /**
     * Zero or less turns off cache reads for GET; a successful GET is still stored.
     */
    protected final long cacheTime;
    protected final RequestCallback handler;
    private boolean refresh;
    private boolean retryEnabled;
    private boolean progressShown;
    private ProgressDialog progressDialog;

    public ApiRequest(String path, HttpMethod method, RequestCallback handler) {
        this(path, method, DEFAULT_CACHE_TIME, handler);
    }

    public ApiRequest(String path, HttpMethod method, long cacheTime, RequestCallback handler) {
        this.paths = new String[]{path};
        this.method = method;
        this.cacheTime = cacheTime;
        this.handler = handler;
    }

    /** The cache key: the request's path relative to the API base. */
    public String getCacheKey() {
        return TextUtils.join("/", paths);
    }

    /** True: skip the cache and fetch anew (the answer still replaces the cached one). */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /** Lets a failure handler offer to run the request again. */
    public void enableRetry() {
        retryEnabled = true;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    /** Shows a progress dialog on the current screen while the request runs. */
    public void showProgress() {
        progressShown = true;
    }

    public void prepare() {
        showProgress();
    }

    public void send() {
        execute();
    }

    public void execute() {
        // Built once and reused for the cache lookup, the call and the store, so all three use the
        // same URL string.
        final HttpUrl url = buildUrl();
        if (method == HttpMethod.GET && cacheTime > 0 && !refresh) {
            CachedResult cached = cached(getCacheKey(), url.toString());
            // Example: with cacheTime 300000 and an answer stored at t, a call at t+299999 is a
            // hit, while one at t+300000 goes to the network.
            if (cached != null && System.currentTimeMillis() - cached.time < cacheTime) {
                // A copy, so a handler that edits its JSON cannot change the cached answer.
                MAIN.post(() -> handler.onSuccess(copy(cached.json)));
                return;
            }
        }
        // Only the network path shows progress; a cache hit answers without a dialog.
        startProgress();
        // Reads ApiClient.instance at call time, so after ApiClient.reset the new client and its
        // header interceptor are used.
        ApiClient.instance.getHttpClient().newCall(buildRequest(url)).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Request failed: " + url + " " + e, "warning");
                MAIN.post(() -> {
                    stopProgress();
                    // No status code or body exists for a network error; the message may be null,
                    // which ApiCallback replaces with its own text.
                    handler.onFailure(null, e.getMessage(), ApiRequest.this, null);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                // Parsed here on the OkHttp thread, which also closes the body, before anything is
                // posted to the main thread.
                final JSONObject json = parse(response);
                // A successful GET is stored even with refresh set or cacheTime zero; a 2xx GET
                // whose body isn't a JSON object reaches the second branch and empties the cache.
                if (response.isSuccessful() && json != null && method == HttpMethod.GET) {
                    store(getCacheKey(), url.toString(), json);
                } else if (response.isSuccessful()) {
                    // A change on the server may alter any cached answer.
                    clearCache();
                }
                MAIN.post(() -> {
                    stopProgress();
                    // Success needs both a 2xx status and a JSON object; a 2xx answer with a body
                    // that isn't a JSON object goes to onFailure with its status code.
                    if (response.isSuccessful() && json != null) {
                        handler.onSuccess(json);
                    } else {
                        handler.onFailure(code, errorMessage(json, response.message()), ApiRequest.this, json);
                    }
                });
            }
        });
    }

    /** Fetches anew every cached answer under the cache key, so the next request gets fresh data. */
    public static void refresh(String cacheKey) {
        // The URLs are copied under the lock and fetched outside it, so the network callbacks
        // below can take the lock to store or clear.
        List<String> urls;
        synchronized (CACHE) {
            Map<String, CachedResult> entries = CACHE.get(cacheKey);
            urls = entries == null ? new ArrayList<>() : new ArrayList<>(entries.keySet());
        }
        for (String url : urls) {
            // Built straight from the stored URL, so there is no progress dialog and no caller
            // callback; the client's interceptor still adds the headers.
            Request request = new Request.Builder().url(url).get().build();
            ApiClient.instance.getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Drops the whole group, so the next execute under this key fetches for itself
                    // rather than reusing an old answer.
                    clearCache(cacheKey);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    JSONObject json = parse(response);
                    if (response.isSuccessful() && json != null) {
                        // Replaces the entry with a new timestamp, which restarts its age for the
                        // cacheTime check.
                        store(cacheKey, url, json);
                    } else {
                        clearCache(cacheKey);
                    }
                }
            });
        }
    }

    /** Drops every cached answer under the cache key. */
    public static void clearCache(String cacheKey) {
        synchronized (CACHE) {
            CACHE.remove(cacheKey);
        }
    }

    /** Drops the whole cache. */
    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    private HttpUrl buildUrl() {
        // Paths must be relative: base ".../api/" resolved with "users/current" gives
        // ".../api/users/current", whereas a key starting with "/" would resolve against the host
        // root.
        HttpUrl url = HttpUrl.get(ApiClient.getBaseUrl()).resolve(getCacheKey());
        if (method == HttpMethod.GET) {
            HttpUrl.Builder builder = url.newBuilder();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values become text through String.valueOf: 5 gives "5", a nested object gives
                // its JSON text, and JSONObject.NULL gives "null".
                builder.addQueryParameter(key, String.valueOf(params.opt(key)));
            }
            url = builder.build();
        }
        return url;
    }

    private Request buildRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.GET) {
            return builder.get().build();
        }
        // An empty params object still sends the body "{}".
        RequestBody body = RequestBody.create(params.toString(), JSON);
        return builder.method(method.name(), body).build();
    }

    private void startProgress() {
        Activity activity = foreground.get();
        // No dialog unless showProgress was called and a live, non-finishing activity is known;
        // otherwise the request runs without one.
        if (progressShown && activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, null, true);
        }
    }

    private void stopProgress() {
        // The null check makes a stop harmless when no dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The body as a JSON object; an empty body is an empty object; null when it isn't JSON. */
    private static JSONObject parse(Response response) {
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            // A whitespace-only body, such as a 204 answer, counts as an empty object and so as
            // success; a JSON array or other text throws and yields null.
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * Takes the first of "message", "error" and "errors" that is present and not null; optString
     * gives an array its JSON text, so {"errors":["x"]} gives ["x"].
     */
    private static String errorMessage(JSONObject json, String fallback) {
        if (json != null) {
            for (String key : new String[]{"message", "error", "errors"}) {
                if (json.has(key) && !json.isNull(key)) {
                    return json.optString(key);
                }
            }
        }
        // The HTTP reason phrase, which may be empty, for example over HTTP/2.
        return fallback;
    }

    private static CachedResult cached(String cacheKey, String url) {
        synchronized (CACHE) {
            Map<String, CachedResult> entries = CACHE.get(cacheKey);
            return entries == null ? null : entries.get(url);
        }
    }

    private static void store(String cacheKey, String url, JSONObject json) {
        synchronized (CACHE) {
            Map<String, CachedResult> entries = CACHE.get(cacheKey);
            if (entries == null) {
                entries = new HashMap<>();
                CACHE.put(cacheKey, entries);
            }
            // The timestamp is taken when storing, and execute measures an entry's age from it.
            entries.put(url, new CachedResult(copy(json), System.currentTimeMillis()));
        }
    }

    /**
     * Serialises and re-parses to get an independent object; the checked parse exception is
     * rethrown unchecked.
     */
    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class CachedResult {
        final JSONObject json;
        final long time;

        CachedResult(JSONObject json, long time) {
            this.json = json;
            this.time = time;
        }
    }

    /**
     * Tracks the most recently created or resumed activity for showProgress.
     */
    private static final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set on create as well as resume, so a request sent from onCreate already has an
            // activity for its dialog.
            foreground = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            foreground = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so finishing an older
            // activity leaves the newer one in place.
            if (foreground.get() == activity) {
                foreground = new WeakReference<>(null);
            }
        }
    }
}
