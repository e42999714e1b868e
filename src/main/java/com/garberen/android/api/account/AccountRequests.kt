/*
 * Extension functions on AuthenticationApi that pack plain arguments into a request body and pass
 * it to one of the API's own methods, returning its Retrofit Response as is. Each one is a suspend
 * function, so it must be called from a coroutine. No state is kept between calls, and every call
 * builds a new body object.
 */
package com.garberen.android.api.account;

import com.garberen.android.model.UserLookup;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The arguments go to OktaRegisterRequest by position, so its order (password, username,
 * forgotPwEmail) must match the order of this parameter list.
 */
suspend fun AuthenticationApi.createAccount(
    password: String,
    username: String,
    forgotPwEmail: Boolean
): Response<ResponseBody> =
    createOktaAccount(
        OktaRegisterRequest(
            password, username, forgotPwEmail
        )
    )

/**
 * Null userId or userRequestId values pass through unchanged, and termsAccepted becomes the body's
 * hasAcceptedTerms.
 */
suspend fun AuthenticationApi.checkActivationCode(
    activationCode: String,
    userId: String?,
    userRequestId: String?,
    termsAccepted: Boolean
): Response<ResponseBody> =
    checkActivationPin(CheckActivationCodeRequestBody(activationCode, userId, userRequestId, termsAccepted))

suspend fun AuthenticationApi.linkAccount(token: String): Response<ResponseBody> =
    linkOktaAccount(LinkAccountRequest(token = token))

/**
 * Links the payments account for the given access token, sent in the token field of
 * LinkAccountRequest.
 */
suspend fun AuthenticationApi.linkPaymentsAccount(token: String): Response<ResponseBody> =
    linkPaymentsAccount(LinkAccountRequest(token = token))

/**
 * Despite its name, this calls lookupUser: the six contact and unit fields are nested under "user"
 * through UserLookupRequest, and building may be null.
 */
suspend fun AuthenticationApi.registerUser(
    building: String?,
    unit: String,
    firstName: String,
    lastName: String,
    email: String,
    phone: String
): Response<UserLookupResponse> =
    lookupUser(UserLookupRequest(UserLookup(building, unit, firstName, lastName, email, phone)))

/**
 * Overloads lookupUser by parameter type, so a single contact string goes to lookupByContactInfo
 * as "contact_info".
 */
suspend fun AuthenticationApi.lookupUser(contactInfo: String): Response<UserLookupResponse> =
    lookupByContactInfo(UserLookupRequestPhoneEmail(contactInfo = contactInfo))

/**
 * Unlike createAccount, forgotPwEmail is always false here.
 */
suspend fun AuthenticationApi.changePassword(password: String, username: String): Response<ResponseBody> =
    changeOktaPassword(OktaRegisterRequest(
        password = password,
        username = username,
        forgotPwEmail = false
    ))
