/*
 * Runs the pre-move-in checklist's survey network calls and publishes each outcome as a BaseState
 * in one LiveData. Each public method starts one asynchronous request. Its callback turns a
 * successful reply into a result state whose status is NONE. A 4xx reply becomes an ExitState with
 * the server's error message, a 5xx reply an ExitState with fixed text, and any other code an
 * ExitState with default values. A transport failure also fires networkErrorEvent.
 */
package com.garberen.android.ui.premoveinchecklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.surveys.SurveyApi
import com.garberen.android.api.surveys.SurveyApi.SurveyResponse
import com.garberen.android.model.AnswerBatch
import com.garberen.android.model.AnswerList
import com.garberen.android.model.MultipleSelectAnswerSubmission
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.SubmitAnswerResponse
import com.garberen.android.ui.premoveinchecklist.SubmitStatus.NONE
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class PreMoveInChecklistViewModel : ViewModel() {
    /**
     * Built lazily, so no client exists until the first request is made.
     */
    private val api by lazy { SurveyApi.create() }
    /**
     * Every callback overwrites this one value. If several requests are in flight, the one that
     * completes last decides what observers see.
     */
    private val state: MutableLiveData<BaseState> = MutableLiveData()

    fun getState(): LiveData<BaseState> = state

    /**
     * Fires only from onFailure, on a transport-level failure, and never for HTTP error codes. The
     * Any() payload carries no data; only the emission matters.
     */
    val networkErrorEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val submitEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    /**
     * Unlike loadSurvey, this has no guard, so each call sends a new request and replaces whatever
     * state is current.
     */
    fun loadSurveyList(surveyId: String) {
        api.listAnswers(surveyId).enqueue(object : Callback<ArrayList<SurveyAnswer>> {
            override fun onFailure(call: Call<ArrayList<SurveyAnswer>>, t: Throwable) {
                networkErrorEvent.value = Any()
                state.value = ExitState()
            }

            override fun onResponse(
                call: Call<ArrayList<SurveyAnswer>>,
                response: Response<ArrayList<SurveyAnswer>>
            ) {
                val answers = response.body()
                // Both checks must pass. A 2xx reply with no body falls to the else branch, and
                // since its code (for example 204) lies outside 400..599, it ends in a default
                // ExitState().
                if (response.isSuccessful && answers != null) {
                    state.value = GetAnswerState(answers, NONE)
                } else {
                    // For example, 404 gives an ExitState carrying the server's error text, 503
                    // gives the fixed retry message, and 302 gives ExitState() with default
                    // values.
                    when (response.code()) {
                        in 400..499 -> {
                            val message = response.errorMessage()
                            Timber.d(message)
                            state.value = ExitState(message, false, false)
                        }
                        in 500..599 -> state.value =
                            ExitState("Error fetching data. Please try again later.", false, false)
                        else -> state.value = ExitState()
                    }
                }
            }
        })
    }


    fun loadSurvey(surveyId: String) {
        // The fetch runs only while no state has been set. Setting DefaultState before the request
        // is sent makes repeated calls during loading do nothing. A state restored with setState
        // beforehand also skips the fetch.
        if (state.value == null) {
            state.value = DefaultState()
            api.getSurvey(surveyId).enqueue(object : Callback<SurveyResponse> {
                override fun onFailure(call: Call<SurveyResponse>, t: Throwable) {
                    networkErrorEvent.value = Any()
                    state.value = ExitState()
                }

                override fun onResponse(call: Call<SurveyResponse>, response: Response<SurveyResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        // From here the survey is assumed present on any successful reply that has
                        // a body.
                        val survey = body.survey!!
                        // One question with a null type rejects the whole survey, which exits with a
                        // message. An empty question list passes.
                        if (survey.questions.any { it.type == null }) {
                            state.value = ExitState("Error fetching data. Please try again later.", false, false)
                            return
                        }
                        // Reached only when every question has a non-null type, so observers of
                        // LoadedState can rely on typed questions.
                        state.value = LoadedState(body.survey, NONE)
                    } else {
                        // Same code mapping as loadSurveyList: 4xx passes on the server message,
                        // 5xx uses the fixed text, and anything else uses the default ExitState.
                        when (response.code()) {
                            in 400..499 -> {
                                val message = response.errorMessage()
                                Timber.d(message)
                                state.value = ExitState(message, false, false)
                            }
                            in 500..599 -> state.value =
                                ExitState("Error fetching data. Please try again later.", false, false)
                            else -> state.value = ExitState()
                        }
                    }
                }
            })
        }
    }

    /**
     * Gives the owner a state to keep across recreation. It returns null if nothing has been set
     * yet.
     */
    fun getSavedState(): BaseState? {
        Timber.d("Saving: ${state.value}")
        // A LoadedState is copied with its survey kept and its status set to NONE. Any other
        // state, including ExitState, is returned as it stands.
        return (state.value as? LoadedState)?.let { it.copy(it.survey, NONE) } ?: state.value
    }

    /**
     * Pairs with getSavedState. Calling this before loadSurvey leaves state non-null, so
     * loadSurvey will not fetch again.
     */
    fun setState(state: BaseState) {
        this.state.value = state
    }
    /**
     * The final submission. Success yields AnswerSubmitState holding the server's list of
     * SubmitAnswerResponse.
     */
    fun submitSurvey(userSurveyId: String, surveySubmission: AnswerList) {
        api.submitSurvey(userSurveyId, surveySubmission).enqueue(object : Callback<ArrayList<SubmitAnswerResponse>> {
            override fun onFailure(call: Call<ArrayList<SubmitAnswerResponse>>, t: Throwable) {
                networkErrorEvent.value = Any()
                state.value = ExitState()
            }

            override fun onResponse(
                call: Call<ArrayList<SubmitAnswerResponse>>,
                response: Response<ArrayList<SubmitAnswerResponse>>
            ) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    state.value = AnswerSubmitState(body, NONE)
                } else {
                    when (response.code()) {
                        in 400..499 -> {
                            val message = response.errorMessage()
                            Timber.d(message)
                            state.value = ExitState(message, false, false)
                        }
                        in 500..599 -> state.value =
                            ExitState("Error fetching survey. Please try again later.", false, false)
                        else -> state.value = ExitState()
                    }
                }
            }
        })
    }

    /**
     * Sends a MultipleSelectAnswerSubmission through submitSurveyAnswers. Success produces the
     * same AnswerSubmitState type as submitSurvey, so the state alone does not tell a draft from a
     * final submission.
     */
    fun saveDraft(userSurveyId: String, surveySubmission: MultipleSelectAnswerSubmission) {
        api.submitSurveyAnswers(userSurveyId, surveySubmission).enqueue(object : Callback<ArrayList<SubmitAnswerResponse>> {
            override fun onFailure(call: Call<ArrayList<SubmitAnswerResponse>>, t: Throwable) {
                networkErrorEvent.value = Any()
                state.value = ExitState()
            }

            override fun onResponse(
                call: Call<ArrayList<SubmitAnswerResponse>>,
                response: Response<ArrayList<SubmitAnswerResponse>>
            ) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // The body list is passed on as received; an empty list still counts as
                    // success.
                    state.value = AnswerSubmitState(body, NONE)
                } else {
                    when (response.code()) {
                        in 400..499 -> {
                            val message = response.errorMessage()
                            Timber.d(message)
                            state.value = ExitState(message, false, false)
                        }
                        in 500..599 -> state.value =
                            ExitState("Error fetching survey. Please try again later.", false, false)
                        else -> state.value = ExitState()
                    }
                }
            }
        })
    }

    /**
     * Removes answers by sending an AnswerBatch through withdrawAnswers. Success yields
     * WithdrawAnswerState.
     */
    fun withdrawSurvey(userSurveyId: String, withdrawSubmission: AnswerBatch) {
        api.withdrawAnswers(userSurveyId, withdrawSubmission).enqueue(object : Callback<ArrayList<SubmitAnswerResponse>> {
            override fun onFailure(call: Call<ArrayList<SubmitAnswerResponse>>, t: Throwable) {
                networkErrorEvent.value = Any()
                state.value = ExitState()
            }

            override fun onResponse(
                call: Call<ArrayList<SubmitAnswerResponse>>,
                response: Response<ArrayList<SubmitAnswerResponse>>
            ) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    state.value = WithdrawAnswerState(body, NONE)
                } else {
                    when (response.code()) {
                        in 400..499 -> {
                            val message = response.errorMessage()
                            Timber.d(message)
                            state.value = ExitState(message, false, false)
                        }
                        in 500..599 -> state.value =
                            ExitState("Error fetching data. Please try again later.", false, false)
                        else -> state.value = ExitState()
                    }
                }
            }
        })
    }

    /**
     * Calls api.withdrawSurvey with an MultipleSelectAnswerSubmission, and the outcome handling matches
     * withdrawSurvey.
     */
    fun withdrawDraft(userSurveyId: String, withdrawSubmission: MultipleSelectAnswerSubmission) {
        api.withdrawSurvey(userSurveyId, withdrawSubmission).enqueue(object : Callback<ArrayList<SubmitAnswerResponse>> {
            override fun onFailure(call: Call<ArrayList<SubmitAnswerResponse>>, t: Throwable) {
                networkErrorEvent.value = Any()
                state.value = ExitState()
            }

            override fun onResponse(
                call: Call<ArrayList<SubmitAnswerResponse>>,
                response: Response<ArrayList<SubmitAnswerResponse>>
            ) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Same state type as withdrawSurvey, so observers cannot tell which withdrawal
                    // completed.
                    state.value = WithdrawAnswerState(body, NONE)
                } else {
                    when (response.code()) {
                        in 400..499 -> {
                            val message = response.errorMessage()
                            Timber.d(message)
                            state.value = ExitState(message, false, false)
                        }
                        in 500..599 -> state.value =
                            ExitState("Error fetching data. Please try again later.", false, false)
                        else -> state.value = ExitState()
                    }
                }
            }
        })
    }
}
