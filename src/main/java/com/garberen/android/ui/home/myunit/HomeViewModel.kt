/*
 * Holds the home screen's observable state and fills it from the current-user endpoint. Both
 * refresh and updateCache call getCurrentUser, store the parsed JSON as the application session,
 * and map the outcome onto HomeViewState: success clears the error, a 401 drops the user and sets
 * the logout flag, and other statuses or an IOException set a MessageError. Only refresh also
 * applies or resets building branding and works out the launcher prompt flag. updateCache wraps
 * the same request in a blocking progress dialog and ends with a forced restart.
 */
package com.garberen.android.ui.home.myunit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.api.account.UserApi
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.util.AppUpdates
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonUtil
import com.garberen.android.util.errorMessage
import com.garberen.thefranklinjohnstongroup.R
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class HomeViewModel(private val userApi: UserApi, private val branding: Branding) : ViewModel() {

    /**
     * The only state holder, exposed read-only through getViewState and written from coroutines
     * with postValue.
     */
    private val state: MutableLiveData<HomeViewState> = MutableLiveData()

    init {
        // Arguments run in order: in-progress flag, error, user, shouldLogout,
        // shouldPromptShapeshifter. Seeding here gives every later state.value?.let a base to copy
        // from.
        state.value = HomeViewState(false, HomeViewState.HomeViewError.NoError.INSTANCE, Application.getInstance().currentUser, false, false)
    }

    fun getViewState(): LiveData<HomeViewState> = state

    fun refresh() {
        // Sets only the first flag to true and keeps the other fields. postValue applies the
        // change asynchronously, so a state.value read right away may still return the older
        // value.
        state.postValue(state.value?.let { it.copy(true, it.error, it.user, it.shouldLogout, it.shouldPromptShapeshifter) })

        viewModelScope.launch {
            var response: Response<ResponseBody>
            try {
                response = userApi.getCurrentUser()
            } catch (e: IOException) {
                state.postValue(
                    state.value?.let {
                        // A network failure clears the first flag and posts an error with no
                        // message text, keeping the user and both flags.
                        it.copy(false, HomeViewState.HomeViewError.MessageError(null), it.user, it.shouldLogout, it.shouldPromptShapeshifter)
                    }
                )
                return@launch
            }

            var body = response.body()
            if (response.isSuccessful && body != null) {
                val jsonString = body.string()
                val jsonResult = JSONObject(jsonString)
                // The whole response object becomes the session before any branding is read.
                Application.getInstance().setSession(jsonResult)

                var promptShapeshifterLauncher = false
                // Set the branding
                if (jsonResult.has("branding")) {
                    // The branding value is read as text and parsed by Gson into the model class.
                    val brandingJson = jsonResult.getString("branding")
                    val brandingModel = (GsonUtil.gson().fromJson(
                        brandingJson,
                        object : TypeToken<com.garberen.android.model.Branding>() {}.type
                    ) as com.garberen.android.model.Branding)
                    // The three checks and colorLogoFile used below are all read after this call.
                    branding.applyBuildingBranding(brandingModel)

                    // Decide whether to prompt about the shapeshifter launcher
                    promptShapeshifterLauncher =
                        branding.isShapeshifter() && !branding.isLauncherEnabled() && branding.hasBuildingLauncher()
                    // The logo is downloaded only when its file is missing, so an existing file is
                    // not fetched again.
                    if (!branding.colorLogoFile.exists()) {
                        branding.downloadColorLogo()
                    }
                } else {
                    // With no branding key, branding is reset and the prompt flag stays false.
                    branding.reset()
                }

                // A fresh state, not a copy, so any earlier error and the logout flag are cleared.
                // currentUser is read again after setSession.
                state.postValue(
                    HomeViewState(
                        false, HomeViewState.HomeViewError.NoError.INSTANCE, Application.getInstance().currentUser,
                        false, promptShapeshifterLauncher
                    )
                )
                // Records the installed version code as a string after each successful refresh.
                AppFlags.setVersionCode(
                    AppUpdates.helper.getVersionCode(Application.getAppContext()).toString()
                )
            } else if (response.code() == 401) {
                // Don't show error messages for login, we're going to display the login screen.
                state.postValue(HomeViewState(false, HomeViewState.HomeViewError.NoError.INSTANCE, null, true, false))
            } else {
                // Any other status, for example 500, gets its text from errorMessage, and the user
                // is kept.
                val message = response.errorMessage()
                state.postValue(
                    state.value?.let {
                        it.copy(false, HomeViewState.HomeViewError.MessageError(message), it.user, it.shouldLogout, it.shouldPromptShapeshifter)
                    }
                )
            }
        }
    }

    /**
     * Refreshes the session data through getCurrentUser() after an app update,
     * then asks the user to restart the app.
     */
    fun updateCache(context: Activity) {
        // Cannot be cancelled, so it stays up until the request ends. Each branch below closes it.
        val dialog = ProgressDialog(context)
        dialog.setTitle("Updating cached files")
        dialog.setMessage("Application is updating, please wait...")
        dialog.setCancelable(false)
        dialog.show()

        viewModelScope.launch {
            var response: Response<ResponseBody>
            try {
                response = userApi.getCurrentUser()
            } catch (e: IOException) {
                dialog.cancel()
                state.postValue(
                    state.value?.let {
                        it.copy(false, HomeViewState.HomeViewError.MessageError(null), it.user, it.shouldLogout, it.shouldPromptShapeshifter)
                    }
                )
                return@launch
            }

            val body = response.body()
            if (response.isSuccessful && body != null) {
                val jsonString = body.string()
                val jsonResult = JSONObject(jsonString)
                Application.getInstance().setSession(jsonResult)

                // Uses the passed activity as the context for the version lookup.
                AppFlags.setVersionCode(
                    AppUpdates.helper.getVersionCode(context).toString()
                )

                dialog.cancel()

                val builder = MaterialAlertDialogBuilder(context)
                builder.setTitle("App Restart Required")
                builder.setMessage("As part of this update we need to restart your app.  We’ll be right back!")
                builder.setCancelable(false)
                // The dialog cannot be cancelled, so this button is the only way out, and it
                // always restarts.
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    restartApp(context)
                }
                val alert = builder.create()
                alert.show()
            } else if (response.code() == 401) {
                // Don't show error messages for login, we're going to display the login screen.
                dialog.cancel()
                // Same logout handling as in refresh. No error is shown.
                state.postValue(HomeViewState(false, HomeViewState.HomeViewError.NoError.INSTANCE, null, true, false))
            } else {
                dialog.cancel()
                val message = response.errorMessage()
                state.postValue(
                    state.value?.let {
                        it.copy(false, HomeViewState.HomeViewError.MessageError(message), it.user, it.shouldLogout, it.shouldPromptShapeshifter)
                    }
                )
            }
        }
    }

    /**
     * Opens the terms screen only when has_signed_latest_terms is present and false. An
     * IOException or an unsuccessful response is dropped silently.
     */
    fun updateTermsAndCondition(context: Activity, id: String) {
        viewModelScope.launch {
            var response: Response<ResponseBody>
            try {
                response = userApi.getLatestTerms(id)
            } catch (e: IOException) {
                return@launch
            }

            var body = response.body()
            if (response.isSuccessful && body != null) {
                val jsonString = body.string()
                val jsonResult = JSONObject(jsonString)
                if (jsonResult.has("has_signed_latest_terms") &&
                    !jsonResult.getBoolean("has_signed_latest_terms")
                ) {
                    // Copies the intent built by createIntent for the terms_condition screen.
                    context.startActivity(Intent(ReactNativeActivity.createIntent(context, "terms_condition")))
                }
            }
        }
    }

    private fun restartApp(context: Activity) {
        // Relaunches the home screen as the root of a new, cleared task.
        val intent = Intent(context, HomeScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // Stops the process after the launch request, so the app restarts in a fresh process.
        Runtime.getRuntime().exit(0)
    }
}
