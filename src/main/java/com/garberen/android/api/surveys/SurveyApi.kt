/*
 * Survey endpoints for the pre-move-in flow: they fetch a survey as PreMoveInSurvey and read or
 * post answers on a user survey. Four POST methods share the path user_surveys/{id}/answers and
 * differ only in body type, so choosing the method decides the JSON that is sent. Every method
 * returns an unstarted Call that the caller must execute or enqueue.
 */
package com.garberen.android.api.surveys

import com.google.gson.annotations.SerializedName
import com.garberen.android.api.ApiClient
import com.garberen.android.model.AnswerBatch
import com.garberen.android.model.AnswerList
import com.garberen.android.model.MultipleSelectAnswerSubmission
import com.garberen.android.model.PreMoveInSurvey
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.SubmitAnswerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SurveyApi {
    /**
     * survey is nullable, so callers must handle a response that carries no survey.
     */
    data class SurveyResponse(
        @SerializedName("success") var success: Boolean,
        @SerializedName("survey") var survey: PreMoveInSurvey?
    )

    /**
     * This is the same path as SurveySubmitApi.getSurveyDetails, but it is parsed into PreMoveInSurvey.
     */
    @GET("surveys/{id}")
    fun getSurvey(@Path("id") surveyId: String) : Call<SurveyResponse>

    @POST("user_surveys/{id}/answers")
    fun submitSurvey(@Path("id") surveyId: String, @Body surveySubmission: AnswerList) : Call<ArrayList<SubmitAnswerResponse>>

    /**
     * This has the same path and response type as submitSurvey, but takes a
     * MultipleSelectAnswerSubmission body instead of an AnswerList.
     */
    @POST("user_surveys/{id}/answers")
    fun submitSurveyAnswers(@Path("id") surveyId: String, @Body surveySubmission: MultipleSelectAnswerSubmission) : Call<ArrayList<SubmitAnswerResponse>>

    /**
     * A GET on the same path lists answers, parsed as SurveyAnswer rather than SubmitAnswerResponse.
     */
    @GET("user_surveys/{id}/answers")
    fun listAnswers(@Path("id") surveyId: String) : Call<ArrayList<SurveyAnswer>>

    @POST("user_surveys/{id}/answers")
    fun withdrawSurvey(@Path("id") surveyId: String, @Body withdrawSubmission: MultipleSelectAnswerSubmission) : Call<ArrayList<SubmitAnswerResponse>>

    /**
     * Identical to withdrawSurvey except that the body is an AnswerBatch.
     */
    @POST("user_surveys/{id}/answers")
    fun withdrawAnswers(@Path("id") surveyId: String, @Body withdrawSubmission: AnswerBatch) : Call<ArrayList<SubmitAnswerResponse>>

    companion object {
        fun create(): SurveyApi {
            val retrofit = ApiClient.retrofit()
            val apiService = retrofit.create(SurveyApi::class.java)
            return apiService
        }

    }
}
