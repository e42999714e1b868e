/*
 * Keeps process-wide state for the app: static handles to the Application and its context, plus
 * the signed-in user and building. onCreate sets up libraries in a fixed order, restores a session
 * saved as JSON in AppFlags (unless an update is required), registers the notification channel and
 * installs the drawer image loader. setSession is the only place that sets or clears the user and
 * building, and it mirrors them into AppFlags and the error, logging and analytics trackers.
 * logout wipes the stored flags, clears the session, opens the login screen in a fresh task and
 * deletes the cache. getEndpoint and getAppNameHeader prefer non-empty values stored in AppFlags
 * over built-in defaults.
 */
package com.garberen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.stetho.Stetho;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garberen.android.account.AppPreferences;
import com.garberen.android.api.ApiClient;
import com.garberen.android.api.ApiRequest;
import com.garberen.android.model.Building;
import com.garberen.android.model.MoveInReport;
import com.garberen.android.model.User;
import com.garberen.android.push.ErrorReporter;
import com.garberen.android.analytics.AnalyticsTracker;
import com.garberen.android.services.ErrorTracker;
import com.garberen.android.services.PushRegistrar;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.login.AuthenticateActivity;
import com.garberen.android.util.AppUpdates;
import com.garberen.android.util.Branding;
import com.garberen.android.util.ContextValidator;
import com.garberen.android.util.DebugUtils;
import com.garberen.android.util.GsonUtil;
import com.garberen.android.util.ImageLoader;
import com.garberen.android.util.LinkPaymentsAccountKt;
import com.garberen.android.util.Logger;
import com.garberen.thefranklinjohnstongroup.R;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mikepenz.iconics.IconicsDrawable;
import io.branch.referral.Branch;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Application extends android.app.Application {
    /**
     * Assigned only in onCreate, so getAppContext and getDateFormat see null if they are called
     * before onCreate has run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Assigned in the constructor, so getInstance works even before onCreate, because the system
     * constructs the Application object first.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application instance;


    /**
     * Written only by setSession, together with currentBuilding. Both are null when signed out,
     * and stay at their previous values if a session payload fails to parse.
     */
    private User currentUser = null;
    private Building currentBuilding = null;
    private NotificationManager notificationManager;

    public Application() {
        instance = this;
    }


    /**
     * Posting on API 26+ needs a channel with this id to exist. Running this on every launch does
     * no harm, because creating a channel that already exists with the same values does nothing.
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.garberen.android.channels.MESSAGE", "Messages", NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Deletes depth-first: children go before their parent, since a directory must be empty before
     * it can be deleted. It stops at the first child that fails and returns false, leaving the
     * remaining entries in place. Example: for dir/a.txt it deletes dir/a.txt, then dir. A null
     * argument returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }

        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns a new instance on every call, because SimpleDateFormat is not thread-safe and must
     * not be shared. Locale.US makes parsing of server dates independent of the device locale.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(appContext.getString(R.string.config_server_date_format), Locale.US);
    }

    private void initImageLoader() {
        // Registers one global loader for all drawer images. set loads nothing when
        // ContextValidator rejects the view's context.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                if (ContextValidator.isValid(imageView.getContext())) {
                    ImageLoader.fromContext(imageView.getContext())
                            .load(uri)
                            .placeholder(placeholder)
                            .into(imageView);
                }
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                // The PROFILE tag gets the library's default placeholder, and ACCOUNT_HEADER gets
                // a 56dp blank drawable in the header color. Any other tag falls back to the
                // superclass.
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    IconicsDrawable drawer = new IconicsDrawable(ctx);
                    drawer.iconText(" ");
                    drawer.backgroundColorRes(R.color.colorHeader);
                    drawer.sizeDp(56);
                    return drawer;
                }
                return super.placeholder(ctx, tag);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Clears any pending load, so a reused ImageView does not later receive an image
                // meant for its earlier use.
                ImageLoader.fromView(imageView).clear(imageView);
            }
        });
    }

    /**
     * Stetho runs only in debug builds, and it starts on a background thread through
     * AsyncTask.execute so that onCreate is not blocked.
     */
    private void initStethoIfDebug() {
        if(DebugUtils.isDebugBuild()) {
            AsyncTask.execute(this::initStetho);
        }
    }

    private void initStetho() {
        Stetho.initializeWithDefaults(this);
    }

    private void restoreSession() {
        // When an update is required, the stored session is not restored, so the app starts signed
        // out in memory.
        if (AppUpdates.AppUpdatesHelper.needsUpdate(getAppContext())) {
            return;
        }

        final String json = AppFlags.getSessionJson();

        // If the stored string is not valid JSON, the exception is only printed and nothing is
        // restored. setSession catches its own parse errors, so push registration runs whenever
        // the string itself parses.
        if (!TextUtils.isEmpty(json)) {
            try {
                setSession(new JSONObject(json));
                PushRegistrar.register();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(
                context,
                permissions,
                requestCode);
    }

    /**
     * The caller is finished before the home screen starts, so Back does not return to it.
     */
    public static void startHomeScreen(Activity context, int destination) {
        Intent intent = HomeScreenActivity.createIntent(context, destination);
        context.finish();
        context.startActivity(intent);
    }

    public void saveMoveInReport(MoveInReport moveInReport) {
        AppFlags.setMoveInReportJson(GsonUtil.getGson().toJson(moveInReport));
    }

    /**
     * Cancel only dismisses the dialog. onOkClickListener runs only for the positive button.
     */
    public void showAlert(Activity context, String message, DialogInterface.OnClickListener onOkClickListener) {
        new MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onOkClickListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Returns true only when every permission is already granted. Denied permissions whose
     * rationale flag is true are gathered and requested together. The first denied permission
     * whose flag is false shows an alert with rationaleMessage and returns at once; pressing OK
     * then requests the whole original array. Example: CAMERA granted and LOCATION denied with the
     * flag true requests only LOCATION and returns false. A false result means the outcome arrives
     * later with requestCode.
     */
    public boolean checkPermissions(Activity context, String[] permissions, int rationaleMessage, int requestCode) {
        ArrayList<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    requestPermissions.add(permission);
                } else {
                    showAlert(context, getString(rationaleMessage), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(context, permissions, requestCode);
                        }
                    });
                    return false;
                }
            }
        }

        if (requestPermissions.size() > 0) {
            requestPermissions(context, requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
            return false;
        }
        return true;
    }

    /**
     * Clears ApiRequest's cache, then deletes the cache directory itself through deleteRecursive.
     * Exceptions are logged rather than thrown, so logout always continues past this step.
     */
    public void clearCache() {
        ApiRequest.clearCache();
        try {
            File dir = appContext.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null or empty stored value falls back to the built-in header name.
     */
    public String getAppNameHeader() {
        String customHeader = AppFlags.getAppNameHeader();
        if (!TextUtils.isEmpty(customHeader)) {
            Timber.d("Request is using a hacked app name header: %s", customHeader);
            return customHeader;
        }
        return "sampleresidences";
    }

    /**
     * A null or empty stored value falls back to the built-in base URL. setEndpoint changes this
     * value.
     */
    public String getEndpoint() {
        String customEndpoint = AppFlags.getEndpoint();
        if (!TextUtils.isEmpty(customEndpoint)) {
            Timber.d("Request is using a hacked endpoint: %s", customEndpoint);
            return customEndpoint;
        }
        return "https://manage.portal.example/";
    }

    public Building getCurrentBuilding() {
        return currentBuilding;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns null when no report has been stored, because Gson returns null for null input.
     */
    public MoveInReport loadMoveInReport() {
        final String json = AppFlags.getMoveInReportJson();
        return GsonUtil.getGson().fromJson(json, MoveInReport.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On API 28+, each process that uses WebView needs its own data directory. Secondary
        // processes therefore get a suffix from their process name, which must be set before any
        // WebView is created in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String packageName = getPackageName();
            String processName = getProcessName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // The trackers start before restoreSession, because setSession calls ErrorReporter,
        // Logger, AnalyticsTracker and ErrorTracker.
        AndroidThreeTen.init(this);

        Logger.init(this);

        ErrorReporter.init(this);
        AnalyticsTracker.init(this);
        ErrorTracker.init(this);

        // Must be set before restoreSession, which reads getAppContext.
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(ApiRequest.ACTIVITY_TRACKER);

        restoreSession();
        initImageLoader();
        createNotificationChannel();
        setupLogging();
        initStethoIfDebug();
        setupCrashReporting();

        Timber.d("Using endpoint: %s", getEndpoint());
        Timber.d("Resource dir modifier: %s", getString(R.string.debug_resource_dir_modifier));

        // Starts a Kotlin suspend function from Java with an empty coroutine context. resumeWith
        // ignores both the result and any failure.
        LinkPaymentsAccountKt.linkPaymentsAccount(new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) { }
        });

        Branch.enableLogging();
        Branch.getAutoInstance(this);
    }

    /**
     * Every stored token, cache and one-time prompt flag is reset here, so the next sign-in starts
     * fresh. The session and account are also cleared before the login screen opens.
     */
    public void logout() {
        AppFlags.setToken(null);
        AppFlags.setRefreshToken(null);
        AppFlags.setPushToken(null);
        AppFlags.setSelectedUnit(null);
        AppFlags.setResidencyId(null);
        setSession(null);
        setAccount(null);
        AppFlags.setCachedMessages(null);
        AppFlags.setCachedPackages(null);
        AppFlags.setCachedEvents(null);
        AppFlags.setCachedNews(null);
        AppFlags.setCachedAmenities(null);
        AppFlags.setLastSyncTime(0L);
        AppFlags.setNotificationsPrompted(false);
        AppFlags.setLocationPrompted(false);
        AppFlags.setTutorialShown(false);
        AppFlags.setRatingPrompted(false);
        AppFlags.setPaymentsLinked(false);
        AppFlags.setMoveInShown(false);
        AppFlags.setMoveOutShown(false);
        AppFlags.setUnreadCount(0);

        Intent intent = AuthenticateActivity.createIntent(this);
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // removes every activity left over from the signed-in session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        clearCache();

        new Branding(this).reset();
    }

    public void setAccount(AppPreferences appPreferences) {
    }

    public void setAppNameHeader(String value) {
        Timber.d("Setting app name header to: %s", value);
        AppFlags.setAppNameHeader(value);
    }

    public void setEndpoint(String value) {
        Timber.d("Setting endpoint to: %s", value);
        AppFlags.setEndpoint(value);
        // Resets ApiClient so that later requests are built against the new endpoint.
        ApiClient.reset();
    }

    /**
     * Null clears the user, building and stored JSON, and tells every tracker. For non-null data,
     * the token is replaced only when the payload carries a non-empty one. Otherwise the existing
     * token is kept.
     */
    public void setSession(JSONObject data) {
        if (data == null) {
            if (currentUser != null) {
                ErrorReporter.clearUserId(currentUser.getId());
            }

            Logger.clearUser();
            currentUser = null;
            currentBuilding = null;
            AppFlags.setSessionJson(null);
            AnalyticsTracker.setUser(null, null);
            ErrorTracker.clearUser();
        } else {
            try {
                if (!TextUtils.isEmpty(data.optString("token"))) {
                    AppFlags.setToken(data.optString("token"));
                }

                // Both objects are built before either field is assigned. A JSONException or
                // ParseException therefore leaves the previous user, building and stored JSON
                // unchanged.
                final User newUser = new User(data.getJSONObject("user"));
                final Building newBuilding = new Building(data.getJSONObject("building"));

                currentUser = newUser;
                currentBuilding = newBuilding;

                // The stored JSON is what restoreSession reads back on the next launch.
                AppFlags.setSessionJson(data.toString());

                ErrorReporter.setUserId(currentUser.getId());
                Logger.setUser(newUser);
                AnalyticsTracker.setUser(currentUser.getId(), currentBuilding.getId());
                ErrorTracker.setUser(currentUser.getId(), currentBuilding.getName());
            } catch (JSONException | ParseException e) {
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void setupLogging() {
    }

    private void setupCrashReporting() {
    }
}
