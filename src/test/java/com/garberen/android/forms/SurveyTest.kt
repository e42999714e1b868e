/*
 * Steps through survey s1 one page at a time, reading the page in front as the last child of the
 * content container. Each tap idles the main looper for a second so the next page is in place
 * before the next lookup. Answers go in through the real widgets, a seek bar, check boxes, radio
 * buttons and text fields, and the submission is read back from the server's stored collection,
 * one result per question in order. The branch test and the refusal test build on
 * answerFirstPages(), which fills the first four pages the same way.
 */
package com.garberen.android.forms

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.core.view.children
import com.garberen.android.StubApi
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.thefranklinjohnstongroup.R
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The one-question-a-page survey (s1 of stubs/data/forms.json) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    @get:Rule
    val api = StubApi()

    private lateinit var survey: SurveyActivity

    @Before
    fun open() {
        api.signIn("u1")
        survey = Robolectric.buildActivity(SurveyActivity::class.java,
            SurveyActivity.newIntent(RuntimeEnvironment.getApplication(), "s1")).setup().get()
        // Tests begin only once the intro page with its start button is in front.
        settleUntil { page().findViewById<View>(R.id.surveyStartButton) != null }
    }

    /** The page in front once its slide has finished. */
    private fun page(): View = survey.findViewById<ViewGroup>(R.id.surveyContent).let { it.getChildAt(it.childCount - 1) }

    /**
     * A full second of idle lets pending animation frames and posted work finish before the next
     * page() call.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun button(id: Int): Button = page().findViewById(id)

    private fun tap(id: Int) {
        // Settling after each tap keeps page() from returning the page being left.
        button(id).performClick()
        settle()
    }

    private fun answerFreeText(text: String) {
        page().findViewById<EditText>(R.id.surveyQuestionFreeTextInput).setText(text)
        tap(R.id.surveyQuestionFreeTextNextButton)
    }

    private fun choose(label: String) =
        page().findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).children
            .first { (it as RadioButton).text == label }.performClick()

    /** Intro, then the free-text, range and multiple-select pages. */
    private fun answerFirstPages() {
        tap(R.id.surveyStartButton)
        answerFreeText("The gym")
        // Setting progress directly to 9 is sent as the string "9".
        page().findViewById<SeekBar>(R.id.surveyQuestionRangeSeekBar).progress = 9
        tap(R.id.surveyQuestionRangeNextButton)
        // Ticks every box except Pool, which gives the values gym and lounge.
        page().findViewById<ViewGroup>(R.id.surveyQuestionMultipleSelectCheckBoxLayout).children
            .filter { (it as CheckBox).text != "Pool" }.forEach { it.performClick() }
        tap(R.id.surveyQuestionMultipleSelectNextButton)
    }

    private fun submitted(): List<JsonObject> {
        settleUntil { survey.isFinishing }
        // single() fails on zero or several stored submissions, so a double submit fails the test.
        val submission = api.server.state.collection("survey_submissions").single().asJsonObject
        return submission.getAsJsonArray("answer_results").map { it.asJsonObject }
    }

    @Test
    fun aSurveyGoesFromItsIntroThroughEveryKindOfPageToSubmitAndBackKeepsTheAnswer() {
        tap(R.id.surveyStartButton)
        answerFreeText("The gym")
        assertTrue(page().findViewById<View>(R.id.surveyQuestionRangeSeekBar) != null)

        // Going back returns to the free-text page with the typed answer still there.
        survey.onBackPressed()
        settle()
        assertEquals("The gym", page().findViewById<EditText>(R.id.surveyQuestionFreeTextInput).text.toString())
        tap(R.id.surveyQuestionFreeTextNextButton)
        page().findViewById<SeekBar>(R.id.surveyQuestionRangeSeekBar).progress = 9
        tap(R.id.surveyQuestionRangeNextButton)
        page().findViewById<ViewGroup>(R.id.surveyQuestionMultipleSelectCheckBoxLayout).children
            .filter { (it as CheckBox).text != "Pool" }.forEach { it.performClick() }
        tap(R.id.surveyQuestionMultipleSelectNextButton)
        choose("No, thanks")
        tap(R.id.surveyQuestionMultipleChoiceNextButton)

        val answers = submitted()
        // Only the four questions on this path are sent.
        assertEquals(listOf("s1q1", "s1q2", "s1q3", "s1q4"), answers.map { it["question_id"].asString })
        assertEquals("The gym", answers[0]["choice_value"].asString)
        assertEquals("9", answers[1]["choice_value"].asString)
        assertEquals(listOf("gym", "lounge"), answers[2].getAsJsonArray("choice_values").map { it.asString })
        assertEquals("no", answers[3]["choice_value"].asString)
    }

    @Test
    fun aPageWithoutAnAnswerCannotGoOn() {
        tap(R.id.surveyStartButton)
        // Free-text Next stays disabled until text is typed.
        assertFalse(button(R.id.surveyQuestionFreeTextNextButton).isEnabled)
        answerFreeText("The gym")
        // The range page needs no move of the bar; its Next works at once.
        tap(R.id.surveyQuestionRangeNextButton)
        assertFalse(button(R.id.surveyQuestionMultipleSelectNextButton).isEnabled)
        page().findViewById<ViewGroup>(R.id.surveyQuestionMultipleSelectCheckBoxLayout).getChildAt(0).performClick()
        tap(R.id.surveyQuestionMultipleSelectNextButton)
        assertFalse(button(R.id.surveyQuestionMultipleChoiceNextButton).isEnabled)
        // Tapping the disabled Next leaves the same question in front.
        tap(R.id.surveyQuestionMultipleChoiceNextButton)
        assertTrue(page().findViewById<View>(R.id.surveyQuestionMultipleChoiceRadioGroup) != null)
        // No page without an answer may cause a submit.
        assertTrue(api.server.calls().none { it.startsWith("POST") })
    }

    @Test
    fun aChoiceLeadsToItsLinkedQuestionsAndAnAbandonedBranchIsNotSent() {
        answerFirstPages()
        // This choice leads to linked questions, the first of them free text.
        choose("Yes, please")
        tap(R.id.surveyQuestionMultipleChoiceNextButton)
        answerFreeText("Parking")
        // After the linked answer the page in front is a multiple-choice one whose button reads
        // Submit, so it is the last.
        assertEquals(survey.getString(R.string.survey_question_button_submit), button(R.id.surveyQuestionMultipleChoiceNextButton).text)
        // Two back presses return to the branching question.
        repeat(2) {
            survey.onBackPressed()
            settle()
        }
        choose("No, thanks")
        tap(R.id.surveyQuestionMultipleChoiceNextButton)
        // The answers given on the linked questions are dropped from the submission.
        assertEquals(listOf("s1q1", "s1q2", "s1q3", "s1q4"), submitted().map { it["question_id"].asString })
    }

    @Test
    fun aRefusedSubmissionLeavesTheLastQuestionToAnswerAgain() {
        answerFirstPages()
        choose("No, thanks")
        // With the survey gone from server state, the submit request is refused.
        api.server.state.remove("surveys", "s1")
        tap(R.id.surveyQuestionMultipleChoiceNextButton)
        // Waits until the submit call was made and none is still running, then settles once more
        // so the failure is handled.
        settleUntil { api.server.calls().any { it.endsWith("/surveys/s1/submit") } && StubApi.noCallsInFlight() }
        settle()
        assertFalse(survey.isFinishing)
        // The last question stays in front to be answered again.
        assertTrue(page().findViewById<View>(R.id.surveyQuestionMultipleChoiceRadioGroup) != null)
    }
}
