package com.garberen.android.ui.login

import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.api.account.Residency

/**
 * What the sign-in screen shows: the step, whether to animate into it, the error of the last
 * action, the buildings a resident may pick when registering, the properties of a resident with
 * several residencies, and whether a request is under way.
 */
data class AuthenticateViewState(
    val animate: Boolean = false,
    val step: Step,
    val error: AuthenticateError = AuthenticateError.NoError,
    val buildings: List<AvailableBuilding>? = null,
    val properties: List<Residency>? = null,
    val loading: Boolean = false
) {
    enum class Step {
        PHONE_ENTRY, CODE_ENTRY, EMAIL_LOGIN, MORE_INFO_ENTRY, UNABLE_TO_FIND_USER, PROPERTY_PICKER, SIGNED_IN
    }

    sealed class AuthenticateError {
        /** The server's message, or null when the server could not be reached. */
        data class MessageError(val message: String?) : AuthenticateError()

        object NoError : AuthenticateError()

        /** No activation code was entered. */
        object EmptyError : AuthenticateError()

        /** The step's form is incomplete, so nothing was sent. */
        object ClosedError : AuthenticateError()
    }
}
