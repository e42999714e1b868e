/*
 * Runs a multi-step sign-in flow: looking up a user by phone or email, checking an activation
 * code, registering a new user, email and password sign-in, and choosing a property when the
 * account has several. Each public handler first checks its input and posts an error state at once
 * if the input fails. Otherwise it launches a coroutine in viewModelScope that calls the API and
 * posts a new AuthenticateViewState. Lookup results are kept in residencies, and the token from a
 * multi-residency response is kept in authToken. On success the handlers write AppFlags and the
 * Application session and then apply or reset branding. A lookup or registration has to run before
 * code entry so the user id is in loginStore, and the property picker has to be shown before
 * onPropertyPickerSelect.
 */
package com.garberen.android.ui.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.api.account.AuthenticationApi
import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.api.account.Residency
import com.garberen.android.api.account.UserApi
import com.garberen.android.api.account.UserLookupResponse
import com.garberen.android.api.account.checkActivationCode
import com.garberen.android.api.account.lookupUser
import com.garberen.android.api.account.registerUser
import com.garberen.android.model.BuildingBranding
import com.garberen.android.ui.login.AuthenticateViewState.AuthenticateError
import com.garberen.android.ui.login.AuthenticateViewState.Step.CODE_ENTRY
import com.garberen.android.ui.login.AuthenticateViewState.Step.EMAIL_LOGIN
import com.garberen.android.ui.login.AuthenticateViewState.Step.MORE_INFO_ENTRY
import com.garberen.android.ui.login.AuthenticateViewState.Step.PHONE_ENTRY
import com.garberen.android.ui.login.AuthenticateViewState.Step.PROPERTY_PICKER
import com.garberen.android.ui.login.AuthenticateViewState.Step.SIGNED_IN
import com.garberen.android.ui.login.AuthenticateViewState.Step.UNABLE_TO_FIND_USER
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonUtil
import com.garberen.android.util.errorMessage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

internal class AuthenticateViewModel(
    private val branding: Branding,
    private val loginStore: LoginStore
) : ViewModel() {
    /**
     * Holds the screen state, which starts at PHONE_ENTRY with animate false; every handler
     * replaces it through postValue.
     */
    private val stateLiveData =
        MutableLiveData<AuthenticateViewState>().apply {
            value = AuthenticateViewState(
                animate = false,
                step = PHONE_ENTRY
            )
        }

    /**
     * Both API clients are created lazily on first use, so a screen that never reaches the network
     * never builds them.
     */
    private val authApi: AuthenticationApi by lazy { AuthenticationApi.create() }
    private val residentApi: UserApi by lazy { UserApi.create() }

    /**
     * Buildings offered by the last lookup response; they are attached to later states as
     * buildings so the more-info form can list them.
     */
    private var residencies: List<AvailableBuilding>? = null
    /**
     * Token kept between showPropertyPicker and onPropertyPickerSelect, because the current user
     * is re-fetched with it once a property is chosen.
     */
    private var authToken: String? = null

    val state: LiveData<AuthenticateViewState>
        get() = stateLiveData

    /**
     * Copies the first residency's building, residency and account ids and names into AppFlags. It
     * does nothing when the key is absent or the array is empty, and it is only reached when
     * hasResidencies is false, i.e. with zero or one entries.
     */
    private fun applyResidencies(currentUserJsonObject: JSONObject) {

        if (currentUserJsonObject.has("residencies")) {

            val residentsArray = currentUserJsonObject.getJSONArray("residencies")
            // The anonymous TypeToken subclass carries the full List<Residency> type to Gson,
            // which generic erasure would otherwise lose.
            val residencies = GsonUtil.gson().fromJson<List<Residency>>(residentsArray.toString(), object : TypeToken<List<Residency>>() {}.type)
            if (residencies.isNotEmpty()) {

                AppFlags.setBuildingId(residencies[0].buildingId)
                AppFlags.setResidencyId(residencies[0].id)
                AppFlags.setBuildingName(residencies[0].buildingName)
                AppFlags.setAccountId(residencies[0].accountId)
                AppFlags.setAccountName(residencies[0].accountName)
            }
        }
    }

    /**
     * True only for more than one entry: one residency gives false, so that user is signed in
     * directly rather than shown the picker.
     */
    private fun hasResidencies(currentUserJsonObject: JSONObject): Boolean {

        val residentsArray = currentUserJsonObject.getJSONArray("residencies")

        return residentsArray.length() > 1
    }

    /**
     * Branding is reset because no single building is chosen yet. The new state is built fresh, so
     * any field not passed takes AuthenticateViewState's defaults rather than the previous values.
     */
    private fun showPropertyPicker(currentUserJsonObject: JSONObject) {

        branding.reset()

        authToken = currentUserJsonObject.getString("token")
        val residentsArray = currentUserJsonObject.getJSONArray("residencies")
        val properties = GsonUtil.gson().fromJson<List<Residency>>(residentsArray.toString(), object : TypeToken<List<Residency>>() {}.type)

        stateLiveData.postValue(AuthenticateViewState(
            animate = true,
            properties = properties,
            step = PROPERTY_PICKER
        ))
    }

    /**
     * Keeps the current step and adds the error, re-attaches residencies and ends loading; the
     * network-failure paths pass a null message.
     */
    private fun showError(message: String?) {

        stateLiveData.postValue(
            stateLiveData.value?.copy(
                error = AuthenticateError.MessageError(message = message),
                buildings = residencies,
                loading = false
                )
        )
    }

    /**
     * Clears any earlier error so that a spinner and a stale message are not shown together.
     */
    private fun showLoading() {

        stateLiveData.postValue(
            stateLiveData.value?.copy(
                loading = true,
                error = AuthenticateError.NoError,
                animate = false
            )
        )
    }

    /**
     * Runs on Dispatchers.IO because branding work, including the logo download, happens before
     * the CODE_ENTRY state is posted.
     */
    private suspend fun handleUserFound(response: UserLookupResponse) {

        withContext(Dispatchers.IO) {
            // Precondition: callers must pass only a successful lookup, otherwise this throws
            // inside the caller's coroutine.
            if (!response.success) throw IllegalArgumentException("UserLookupResponse must be a success when calling this method")

            // Stored here so that onCodeEntryNext can later send it with the activation code.
            loginStore.setUserId(response.userId)

            val state = AuthenticateViewState(
                animate = true,
                step = CODE_ENTRY
            )

            if (response.buildingBranding != null) {
                branding.applyBuildingBranding(response.buildingBranding)
                branding.downloadColorLogo()
            } else branding.reset()

            stateLiveData.postValue(state)
        }
    }

    /**
     * Returns true when it handled the request by moving to PHONE_ENTRY. It returns false when the
     * state is null, signed in, or already at phone entry.
     */
    fun goBackToPhoneEntry(): Boolean {

        when (stateLiveData.value?.step ?: return false) {
            SIGNED_IN, PHONE_ENTRY -> return false
            CODE_ENTRY, MORE_INFO_ENTRY, UNABLE_TO_FIND_USER, EMAIL_LOGIN, PROPERTY_PICKER -> showPhoneEntry()
        }

        return true
    }

    /**
     * codeEntered false gives EmptyError. A code such as "1234", which is 4 characters long, gives
     * ClosedError; only codes of 5 or more characters reach the API.
     */
    fun onCodeEntryNext(activationCode: String, codeEntered: Boolean) {

        if (!codeEntered) {
            stateLiveData.postValue(stateLiveData.value?.copy(
                error = AuthenticateError.EmptyError,
                animate = false))
            return
        } else if (activationCode.length < 5) {
            stateLiveData.postValue(stateLiveData.value?.copy(
                error = AuthenticateError.ClosedError,
                animate = false))
            return
        }

        viewModelScope.launch {
            showLoading()
            val response: Response<ResponseBody>

            try {
                // Sends the stored user id and user request id; the request id is only set by the
                // registration path in onMoreInfoEntryNext.
                response = authApi.checkActivationCode(activationCode,
                    loginStore.getUserId(), loginStore.getUserRequestId(), codeEntered)
            } catch (e: IOException) {
                showError(message = null)
                return@launch
            }

            val body = response.body()

            if (!response.isSuccessful || body == null) {
                showError(message = errorMessage(response))
            } else {
                // The OkHttp body can be read only once, so its text is parsed a single time here
                // and that object is reused.
                val currentUserJsonObject = JSONObject(body.string())

                // Several residencies lead to the picker and no session is set yet; otherwise the
                // single residency goes into AppFlags, the session is set, and the state becomes
                // SIGNED_IN.
                if (hasResidencies(currentUserJsonObject)) showPropertyPicker(currentUserJsonObject)
                else {
                    applyResidencies(currentUserJsonObject)

                    Application.getInstance().setSession(currentUserJsonObject)

                    stateLiveData.postValue(AuthenticateViewState(
                        step = SIGNED_IN
                    ))
                }
            }
        }
    }

    fun onEmailSignIn(email: String, password: String) {

        // Both fields must be non-blank before any request is sent.
        if (email.isBlank() || password.isBlank()) {
            stateLiveData.postValue(stateLiveData.value?.copy(
                error = AuthenticateError.ClosedError,
                animate = false))
        } else {

            viewModelScope.launch {

                val response: Response<ResponseBody>

                try {
                    response = authApi.createTokens(email, password)
                } catch (e: IOException) {
                    showError(message = null)
                    return@launch
                }

                val body = response.body()

                if (!response.isSuccessful || body == null) showError(message = errorMessage(response))
                else {
                    val currentUserJsonObject = JSONObject(body.string())

                    if (hasResidencies(currentUserJsonObject)) showPropertyPicker(currentUserJsonObject)
                    else {
                        applyResidencies(currentUserJsonObject)

                        Application.getInstance().setSession(currentUserJsonObject)

                        // The branding value is read as a string and then parsed by Gson; without
                        // it the branding goes back to its reset state.
                        if (currentUserJsonObject.has("branding")) {
                            val building = GsonUtil.gson().fromJson(
                                currentUserJsonObject.getString("branding"),
                                BuildingBranding::class.java
                            )

                            branding.applyBuildingBranding(building)
                            branding.downloadColorLogo()
                        } else branding.reset()

                        stateLiveData.postValue(AuthenticateViewState(
                            step = SIGNED_IN
                        ))
                    }
                }
            }
        }
    }

    fun onMoreInfoEntryNext(
        firstName: String,
        lastName: String,
        email: String,
        unitNumber: String,
        buildingId: String?,
        phoneNumber: String
    ) {

        // Building choice is required only when the current state lists more than one building.
        // For example, with two buildings and a null buildingId this gives ClosedError.
        val enterBuilding = stateLiveData.value?.buildings?.run { size > 1 } == true
        if (firstName.isBlank() || lastName.isBlank() ||
            email.isBlank() || unitNumber.isBlank() || (enterBuilding && buildingId == null) ||
            phoneNumber.isBlank()) {
            stateLiveData.postValue(stateLiveData.value?.copy(
                error = AuthenticateError.ClosedError,
                animate = false))
            return
        }

        viewModelScope.launch {
            showLoading()

            val response: Response<UserLookupResponse>
            try {
                response = authApi.registerUser(
                    buildingId, unitNumber, firstName, lastName, email, phoneNumber)
            } catch (e: IOException) {
                showError(message = null)
                return@launch
            }

            val body = response.body()

            if (!response.isSuccessful || body == null) showError(message = errorMessage(response))
            else {
                // A returned user id continues as a found user and goes to code entry. Otherwise a
                // request id is stored for the later activation check and the screen shows
                // UNABLE_TO_FIND_USER. A response with neither shows the server message.
                if (body.hasUserId) handleUserFound(response = body)
                else if (body.hasUserRequestId) {

                    loginStore.setUserRequestId(body.userRequestId)

                    stateLiveData.postValue(AuthenticateViewState(
                        animate = true,
                        step = UNABLE_TO_FIND_USER
                    ))
                } else showError(message = body.message)
            }
        }
    }

    fun showMoreInfoEntry() {

        // Built fresh with residencies so the form can offer the buildings from the last lookup.
        stateLiveData.postValue(AuthenticateViewState(
            animate = true,
            buildings = residencies,
            step = MORE_INFO_ENTRY
        ))
    }

    fun onPhoneEmailEntryNext(phoneOrEmail: String) {
        var phoneOrEmail = phoneOrEmail
        if (Patterns.PHONE.matcher(phoneOrEmail).matches()) {
            // Keeps only digits and '+', for example "+1 (555) 010-2000" becomes "+15550102000".
            phoneOrEmail = phoneOrEmail.replace("[^\\d+]".toRegex(), "")   // strip formatting characters

            if ("0005551234" == phoneOrEmail) {
                // This number switches to the email login screen
                stateLiveData.postValue(
                    AuthenticateViewState(
                        animate = true,
                        step = EMAIL_LOGIN
                    )
                )
                return
            }
        }

        // Checked after stripping, so input made only of spaces is rejected here.
        if (phoneOrEmail.isBlank()) {
            stateLiveData.postValue(stateLiveData.value?.copy(
                error = AuthenticateError.ClosedError,
                animate = false))
            return
        }

        val mobileNumberOrEmail = phoneOrEmail

        viewModelScope.launch {
            showLoading()
            val response: Response<UserLookupResponse>
            try {
                response = authApi.lookupUser(mobileNumberOrEmail)
            } catch (e: IOException) {
                showError(message = null)
                return@launch
            }

            val body = response.body()
            if (!response.isSuccessful || body == null) showError(message = errorMessage(response))
            else {
                // Saved even when the lookup fails, so a later more-info or phone-entry state
                // still carries the offered buildings.
                residencies = body.availableBuildings

                if (body.success) handleUserFound(response = body)
                else showError(message = "We couldn't find that email or mobile number. Please try again.")
            }
        }
    }

    fun onPropertyPickerSelect(
        residentAppResidencyId: String,
        residentAppBuildingId: String,
        buildingName: String,
        accountId: String,
        accountName: String
    ) {

        // The chosen property is written to AppFlags before the token request, so it stays there
        // even if that request fails.
        AppFlags.setBuildingId(residentAppBuildingId)
        AppFlags.setResidencyId(residentAppResidencyId)
        AppFlags.setBuildingName(buildingName)
        AppFlags.setAccountId(accountId)
        AppFlags.setAccountName(accountName)

        viewModelScope.launch {

            val response: Response<ResponseBody>

            // Throws if the picker was never shown, because only showPropertyPicker sets the
            // token.
            val authToken = requireNotNull(authToken) { "authToken must not be null when calling onPropertyPickerSelect" }

            try { response = residentApi.getCurrentUserByToken(authToken) }
            catch (e: IOException) {
                showError(message = null)
                return@launch
            }

            val body = response.body()
            if (!response.isSuccessful || body == null)
                showError(message = errorMessage(response = response))
            else {
                val currentUserJsonObject = JSONObject(body.string())

                // Qualified to reach the field, which the local val shadows; both hold the same
                // non-null token.
                AppFlags.setAuthToken(this@AuthenticateViewModel.authToken)
                Application.getInstance().setSession(currentUserJsonObject)

                if (currentUserJsonObject.has("branding")) {
                    val building = GsonUtil.gson().fromJson<BuildingBranding>(
                        currentUserJsonObject.getString("branding"),
                        object : TypeToken<BuildingBranding>() {}.type)
                    branding.applyBuildingBranding(building)
                    branding.downloadColorLogo()
                } else branding.reset()

                stateLiveData.postValue(AuthenticateViewState(
                    step = SIGNED_IN
                ))
            }
        }
    }

    /**
     * Built fresh, which drops any error or loading flag while keeping the lookup's buildings.
     */
    fun showPhoneEntry() {

        stateLiveData.postValue(AuthenticateViewState(
            animate = true,
            buildings = residencies,
            step = PHONE_ENTRY
        ))
    }
}
