/*
 * A single call that targets a user survey by id with a PUT that has no body parameter, created
 * from ApiClient.retrofit().
 */
package com.garberen.android.api.usersurveys

import com.garberen.android.api.ApiClient
import retrofit2.Response
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserSurveyApi {
    companion object {
        fun create(): UserSurveyApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(UserSurveyApi::class.java)
            return apiService
        }
    }

    /**
     * Response<Unit> ignores any body, so check isSuccessful for the outcome.
     */
    @PUT("user_surveys/{user_survey_id}")
    suspend fun deleteUserSurvey(@Path("user_survey_id") userSurveyId: String): Response<Unit>
}
