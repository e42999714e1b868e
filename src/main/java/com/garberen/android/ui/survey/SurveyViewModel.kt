/*
 * Runs a survey as a state machine held in one LiveData of SurveyState. loadSurvey fetches the
 * survey and moves Loading to Intro, Progress or Error. startSurvey leaves Intro, submitAnswer
 * steps forward and at the last answer moves to Submitting and posts the results, and goToPrevious
 * steps back or raises exitEvent. Network failures and leaving are signalled through one-shot
 * SingleLiveEvents instead of states. savedState returns a copy without animation, which setState
 * can later put back. Every write uses value, so the calls and the Retrofit callbacks that drive
 * them must run on the main thread.
 */
package com.garberen.android.ui.survey

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.surveys.SurveySubmitApi
import com.garberen.android.api.surveys.SurveySubmitApi.SurveyDetailResponse
import com.garberen.android.model.Answer
import com.garberen.android.model.Answer.FreeTextAnswer
import com.garberen.android.model.Answer.MultipleChoiceAnswer
import com.garberen.android.model.Answer.MultipleSelectAnswer
import com.garberen.android.model.Answer.RangeAnswer
import com.garberen.android.model.AnswerSubmission
import com.garberen.android.model.Question
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveySubmission
import com.garberen.android.ui.survey.AnimationDirection.BACKWARDS
import com.garberen.android.ui.survey.AnimationDirection.FORWARDS
import com.garberen.android.ui.survey.AnimationDirection.NONE
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

class SurveyViewModel : ViewModel() {
  /**
   * The lazy delegate builds the API client only on the first request.
   */
  private val api: SurveySubmitApi by lazy { SurveySubmitApi.create() }

  private val stateLiveData = MutableLiveData<SurveyState>()

  val networkErrorEvent = SingleLiveEvent<Any>()
  val exitEvent = SingleLiveEvent<Any>()

  /**
   * Animation is stripped so a restored screen does not replay a transition. A SubmittingState
   * comes back as the last ProgressState. For example, Submitting(question=C, previous=[A,B,C])
   * becomes Progress(question=C, previous=[A,B]), so the user can answer C again.
   */
  val savedState: SurveyState?
    get() {
      val currentState = stateLiveData.value
      Timber.d("Saving: $currentState")
      return when (currentState) {
        null,
        is LoadingState,
        is ErrorState -> stateLiveData.value
        is IntroState -> currentState.copy(animation = NONE)
        is ProgressState -> currentState.copy(animation = NONE)
        is SubmittingState -> currentState.withAnimation(NONE)
      }
    }

  val state: LiveData<SurveyState>
    get() = stateLiveData

  fun loadSurvey(surveyId: String) {
    // The fetch happens only while no state exists, so a state restored through setState or
    // already loaded is not fetched again.
    if (stateLiveData.value == null) {
      stateLiveData.value = LoadingState()

      api.getSurveyDetails(surveyId)
        .enqueue(object : Callback<SurveyDetailResponse> {
          override fun onFailure(call: Call<SurveyDetailResponse>, t: Throwable) {
            networkErrorEvent.value = Any()
            stateLiveData.value = ErrorState()
          }

          override fun onResponse(
            call: Call<SurveyDetailResponse>,
            response: Response<SurveyDetailResponse>
          ) {
            val body = response.body()
            if (response.isSuccessful && body is SurveyDetailResponse) {
              // This throws a NullPointerException if a successful body carries no survey.
              val survey = body.survey!!
              // Every question must have a type. Otherwise the callback throws instead of posting
              // an ErrorState.
              if (survey.questions.all { q -> q.type != null }) {
                if (survey.hasIntroduction()) {
                  stateLiveData.value = IntroState(
                    survey = survey,
                    previousQuestions = emptyList(),
                    answers = emptyMap(),
                    animation = NONE
                  )
                } else {
                  stateLiveData.value = ProgressState(
                    survey = survey,
                    question = survey.findQuestion(survey.firstQuestionId),
                    previousQuestions = emptyList(),
                    answers = emptyMap(),
                    animation = NONE
                  )
                }
              } else {
                throw IllegalStateException("Unknown question type in survey ${survey.name} - ${survey.id}")
              }
            } else {
              // Any 4xx shows the server's message and any 5xx shows a fixed retry text. Every
              // other unsuccessful code, such as a 3xx, gets a default ErrorState.
              when (response.code()) {
                in 400..499 -> {
                  val message = response.errorMessage()
                  Timber.d(message)
                  stateLiveData.value = ErrorState(errorMessage = message)
                }
                in 500..599 -> {
                  stateLiveData.value =
                    ErrorState(errorMessage = "Error fetching survey. Please try again later.")
                }
                else -> {
                  stateLiveData.value = ErrorState()
                }
              }
            }
          }
        })
    }
  }

  fun submitAnswer(answer: Answer) {
    Timber.d(answer.toString())

    val currentState = stateLiveData.value
    if (currentState is ProgressState) {
      // Only multiple-choice answers branch by the chosen option. Every other type follows the
      // question's own link. A null id means this was the last question.
      val nextQuestionId = when (answer) {
        is FreeTextAnswer ->
          currentState.question.nextQuestionId
        is MultipleSelectAnswer ->
          currentState.question.nextQuestionId
        is RangeAnswer ->
          currentState.question.nextQuestionId
        is MultipleChoiceAnswer ->
          answer.choice.nextQuestionId
      }
      // previousQuestions becomes the path taken, with the current question appended. The answers
      // map is keyed by question id, so answering a revisited question replaces its old answer.
      val previousQuestions = currentState.previousQuestions + currentState.question
      val answers = currentState.answers + Pair(currentState.question.id, answer)
      if (nextQuestionId != null) {
        val nextQuestion = currentState.survey.findQuestion(nextQuestionId)
        stateLiveData.value = ProgressState(
          survey = currentState.survey,
          question = nextQuestion,
          previousQuestions = previousQuestions,
          answers = answers,
          animation = FORWARDS
        )
      } else {
        stateLiveData.value = SubmittingState(
          survey = currentState.survey,
          question = currentState.question,
          previousQuestions = previousQuestions,
          answers = answers,
          animation = NONE
        )
        // The path already includes the final question, so its answer is part of the submission.
        val surveySubmission = buildSubmission(previousQuestions, answers)
        submitSurvey(currentState.survey, surveySubmission)
      }
    } else {
      throw IllegalStateException("Can't call next from $stateLiveData with answer: $answer")
    }
  }

  fun goToPrevious() {
    val currentState = stateLiveData.value
    Timber.d("previous from $currentState")
    // The when is used as an expression, which makes the compiler require a branch for every
    // state.
    when (currentState) {
      is IntroState,
      is ErrorState,
      null -> goBackOrExit()
      is LoadingState -> {
        // Going back while still loading abandons the load by showing an error.
        stateLiveData.value = ErrorState()
      }
      is ProgressState -> {
        // The last entry is the question shown before this one. For example, at C with
        // previous=[A,B], the user goes to B with previous=[A]. Answers are kept, so B's earlier
        // answer is still in the map.
        val lastQuestion = currentState.previousQuestions.lastOrNull()
        if (lastQuestion == null) {
          if (currentState.survey.hasIntroduction()) {
            stateLiveData.value = IntroState(
              survey = currentState.survey,
              previousQuestions = currentState.previousQuestions,
              answers = currentState.answers,
              animation = BACKWARDS
            )
          } else {
            // No earlier question and no intro to return to
            goBackOrExit()
          }
        } else {
          stateLiveData.value = ProgressState(
            survey = currentState.survey,
            question = lastQuestion,
            previousQuestions = currentState.previousQuestions.dropLast(1),
            answers = currentState.answers,
            animation = BACKWARDS
          )
        }
      }
      is SubmittingState -> {
        // Going back is ignored while the survey is being submitted
      }
    }.let { }
  }

  /**
   * Only Intro with no answers and Progress raise exitEvent. When reached from goToPrevious with
   * ErrorState or no state, the else branch sets a new ErrorState instead of leaving.
   */
  private fun goBackOrExit() {
    when (val currentState = stateLiveData.value) {
      is IntroState -> {
        if (currentState.answers.isEmpty()) {
          // Leave the survey
          exitEvent.value = Any()
        } else {
          // Answers already exist while on the intro screen
          stateLiveData.value = ErrorState()
        }
      }
      is ProgressState -> {
        // Leave the survey
        exitEvent.value = Any()
      }
      else -> {
        // Unexpected state to go back from
        stateLiveData.value = ErrorState()
      }
    }.let { }
  }

  /**
   * The state is not checked. It is meant to take back a value from savedState.
   */
  fun setState(state: SurveyState) {
    stateLiveData.value = state
  }

  /**
   * Answers and path carry over from Intro, so returning to the intro and starting again keeps
   * earlier answers in the map.
   */
  fun startSurvey() {
    val currentState = stateLiveData.value
    if (currentState is IntroState) {
      stateLiveData.value = ProgressState(
        survey = currentState.survey,
        question = currentState.survey.findQuestion(currentState.survey.firstQuestionId),
        previousQuestions = currentState.previousQuestions,
        answers = currentState.answers,
        animation = FORWARDS
      )
    } else {
      throw IllegalStateException("Cannot startSurvey when not in the IntroState. Current state: $currentState")
    }
  }

  private fun buildSubmission(previousQuestions: List<Question>, answers: Map<String, Answer>): SurveySubmission {
    val questionIds = previousQuestions.map { it.id }
    // Answers to questions that are no longer on the path are dropped. For example, if Q1's first
    // choice led to Q2 and the user answered Q2, then went back and picked a choice leading to Q3,
    // Q2's answer stays in the map but is not submitted.
    val filteredAnswers = answers.filterKeys { questionIds.contains(it) }
    // Multiple-select answers fill the list field, and every other type sends one string. A range
    // value is sent as its toString text.
    val answerSubmissions = filteredAnswers.values.map { a ->
      when (a) {
        is FreeTextAnswer ->
          AnswerSubmission(a.questionId, a.text, null)
        is MultipleChoiceAnswer ->
          AnswerSubmission(a.questionId, a.choice.value, null)
        is MultipleSelectAnswer ->
          AnswerSubmission(a.questionId, null, a.choices.map { it.value })
        is RangeAnswer ->
          AnswerSubmission(a.questionId, a.value.toString(), null)
      }
    }
    return SurveySubmission(answerResults = answerSubmissions)
  }

  private fun submitSurvey(survey: Survey, surveySubmission: SurveySubmission) {
    api.submitSurveyForm(surveyId = survey.id, surveySubmission = surveySubmission)
      .enqueue(object : Callback<ApiResponse> {
        // A failed post puts the user back on the final question through withAnimation. The state
        // must still be Submitting, or the callback throws.
        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
          networkErrorEvent.value = Any()
          when (val stateWhenNetworkFailed = stateLiveData.value) {
            is SubmittingState -> {
              stateLiveData.value = stateWhenNetworkFailed.withAnimation()
            }
            else -> {
              throw IllegalStateException("Network error, but state is not SubmittingState. current state: $stateWhenNetworkFailed")
            }
          }.let { }
        }

        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
          // A refused submission is handled as a failed one, so the user can answer again.
          if (!response.isSuccessful) return onFailure(call, HttpException(response))
          // Completion is shown as an ErrorState flagged with success, carrying the survey's
          // lease-renewal flag for the result screen.
          stateLiveData.value = ErrorState(
            success = true,
            isSurveyForLeaseRenewal = survey.isForLeaseRenewal
          )
        }
      })
  }

  /**
   * The default parameter keeps the current animation. dropLast removes the final question that
   * submitAnswer appended, so the path again ends just before the shown question.
   */
  private fun SubmittingState.withAnimation(animation: AnimationDirection = this.animation): ProgressState {
    return ProgressState(
      survey = this.survey,
      question = this.question,
      previousQuestions = this.previousQuestions.dropLast(1),
      answers = this.answers,
      animation = animation
    )
  }
}
