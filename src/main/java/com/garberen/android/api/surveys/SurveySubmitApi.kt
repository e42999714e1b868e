/*
 * Fetches survey details parsed as Survey and submits a filled-in survey form, using calls created
 * from ApiClient.retrofit(); each method returns a Call that sends nothing until it is executed or
 * enqueued.
 */
package com.garberen.android.api.surveys

import com.google.gson.annotations.SerializedName
import com.garberen.android.api.ApiClient
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveySubmission
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SurveySubmitApi {
    /**
     * Holds success and a nullable survey like SurveyApi.SurveyResponse, but as a Survey, so the
     * same JSON fills a different model.
     */
    data class SurveyDetailResponse(
        @SerializedName("success") var success: Boolean,
        @SerializedName("survey") var survey: Survey?
    )

    /**
     * This is the same endpoint as SurveyApi.getSurvey, parsed into Survey instead of PreMoveInSurvey.
     */
    @GET("surveys/{id}")
    fun getSurveyDetails(@Path("id") surveyId: String): Call<SurveyDetailResponse>

    @POST("surveys/{id}/submit")
    fun submitSurveyForm(@Path("id") surveyId: String, @Body surveySubmission: SurveySubmission): Call<com.garberen.android.api.ApiResponse>

    companion object {
        fun create(): SurveySubmitApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(SurveySubmitApi::class.java)
            return apiService
        }
    }
}
