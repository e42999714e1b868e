package com.garberen.android.forms

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.premoveinchecklist.PreMoveInSurveyActivity
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The pre-move-in checklist (survey s2, user survey us1 of stubs/data/forms.json) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChecklistTest {
    @get:Rule
    val api = StubApi()

    private lateinit var checklist: PreMoveInSurveyActivity

    private fun open() {
        api.signIn("u1")
        checklist = Robolectric.buildActivity(PreMoveInSurveyActivity::class.java,
            PreMoveInSurveyActivity.createIntent(RuntimeEnvironment.getApplication(), "s2", "us1")).setup().get()
        // The saved answers load twice (at the start and once the list is built), and each load
        // rebinds the list, so its rows are taken only after both.
        settleUntil { entries().size == 3 && api.server.calls().count { it == "GET /user_surveys/us1/answers" } == 2 && StubApi.noCallsInFlight() }
        settleUntil { entries().size == 3 }
    }

    private fun entries(): List<View> =
        checklist.findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList)?.children?.toList() ?: emptyList()

    /** The stand-in's saved answers of the user survey, question id to value. */
    private fun saved(): Map<String, String> =
        api.server.state.collection("checklist_answers").map { it.asJsonObject }
            .associate { it["question_id"].asString to it["value"].asString }

    private fun boxes(entry: View) = entry.findViewById<ViewGroup>(ResourceIds.llMultipleSelectChoice).children.map { it as CheckBox }

    @Test
    fun checkingABoxSavesTheAnswerAndUncheckingItWithdrawsIt() {
        open()
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        settleUntil { saved()["c2"] == "Gas" }

        settleUntil { api.server.calls().count { it == "GET /user_surveys/us1/answers" } == 3 && StubApi.noCallsInFlight() }
        settleUntil { entries().size == 3 && boxes(entries()[1]).first { it.text == "Gas" }.isChecked }
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        settleUntil { "c2" !in saved() }
    }

    @Test
    fun checkingABranchingEntryShowsItsLinkedChildQuestions() {
        open()
        val entry = entries()[2]
        val children = entry.findViewById<RecyclerView>(ResourceIds.rvChildQuestions)
        assertEquals(View.GONE, children.visibility)
        entry.findViewById<CheckBox>(ResourceIds.chPrimary).performClick()
        settleUntil { children.isShown && children.childCount == 4 }
        assertEquals("What time will your movers arrive?",
            children.getChildAt(0).findViewById<TextView>(R.id.preMoveInQuestionFreeTextText).text)
    }

    @Test
    fun anEntryIsSavedOnlyOnceEveryChildIsAnsweredAndThenCountsAsDone() {
        open()
        entries()[2].findViewById<CheckBox>(ResourceIds.chPrimary).performClick()
        val children = entries()[2].findViewById<RecyclerView>(ResourceIds.rvChildQuestions)
        settleUntil { children.childCount == 4 }
        children.getChildAt(0).findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).apply {
            setText("9 am")
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        children.getChildAt(1).findViewById<RadioButton>(R.id.rbYes).performClick()
        children.getChildAt(2).findViewById<ViewGroup>(R.id.rgMultipleChoices).getChildAt(1).performClick()
        assertTrue(api.server.calls().none { it == "POST /user_surveys/us1/answers" })

        children.getChildAt(3).findViewById<ViewGroup>(R.id.llMultipleSelectChoice).getChildAt(0).performClick()
        settleUntil { saved()["c3"] == "yes" }
        assertEquals(mapOf("c1" to "Not yet", "c3" to "yes", "c4" to "9 am", "c5" to "Yes",
            "c6" to "Friends and family", "c7" to "Loading dock"), saved())
        settleUntil {
            checklist.findViewById<TextView>(R.id.preMoveInChecklistProgress).text.startsWith("1 items left")
        }
        val card = api.server.state.userJson(api.server.state.resident("u1")).getAsJsonObject("pre_move_in_checklist")
        assertEquals("2", card["completed_count"].asString)
    }

    @Test
    fun dismissingTheChecklistCardSendsItsPut() {
        api.signIn("u1")
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        settleUntil { home.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText) != null }
        home.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settleUntil { api.server.calls().contains("PUT /user_surveys/us1") }
        settleUntil { api.server.state.find("user_surveys", "us1")["dismissed"].asBoolean }
    }
}
