/*
 * Tests the pre-move-in checklist screen and the home card's dismiss action against the StubApi
 * server, for user survey us1 of survey s2. Tests open the checklist with open, which waits out
 * the screen's two answer loads, then check boxes or answer child questions and poll with
 * settleUntil until the server's checklist_answers, call log or user JSON reflect the change.
 * Failure tests stop the server partway through and expect the checklist to finish or the dismiss
 * not to crash. The last test drives ChildQuestionAdapter directly, binding one holder to two
 * positions to check that recycled rows keep no earlier state.
 */
package com.garberen.android.forms

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.model.ChecklistQuestion
import com.garberen.android.model.ChildQuestion
import com.garberen.android.model.Option
import com.garberen.android.model.SurveyQuestionType
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.premoveinchecklist.AnswerListener
import com.garberen.android.ui.premoveinchecklist.ChildQuestionAdapter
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The pre-move-in checklist (survey s2, user survey us1 of stubs/data/forms.json) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChecklistTest {
    @get:Rule
    val api = StubApi()

    /**
     * Kept so a test can drive later lifecycle steps, such as pause, after setup.
     */
    private lateinit var controller: ActivityController<PreMoveInSurveyActivity>
    private lateinit var checklist: PreMoveInSurveyActivity

    /**
     * entries is the expected number of top-level rows; a test whose answered linked question
     * starts its own entry passes 4.
     */
    private fun open(entries: Int = 3) {
        api.signIn("u1")
        controller = Robolectric.buildActivity(PreMoveInSurveyActivity::class.java,
            PreMoveInSurveyActivity.createIntent(RuntimeEnvironment.getApplication(), "s2", "us1")).setup()
        checklist = controller.get()
        // The saved answers load twice (at the start and once the list is built), and each load
        // rebinds the list, so its rows are taken only after both.
        settleUntil { entries().size == entries && api.server.calls().count { it == "GET /user_surveys/us1/answers" } == 2 && StubApi.noCallsInFlight() }
        // Polled once more on its own, so the rows read next come from the list as it stands after
        // the last load.
        settleUntil { entries().size == entries }
    }

    private fun question(id: String) =
        api.server.state.find("surveys", "s2").getAsJsonArray("questions").map { it.asJsonObject }.first { it["id"].asString == id }

    private fun entries(): List<View> =
        checklist.findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList)?.children?.toList() ?: emptyList()

    /** The stand-in's saved answers of the user survey, question id to value. */
    private fun saved(): Map<String, String> =
        api.server.state.collection("checklist_answers").map { it.asJsonObject }
            .associate { it["question_id"].asString to it["value"].asString }

    /** Checks the third entry and returns its list of four child questions once shown. */
    private fun checkTheBranchingEntry(): RecyclerView {
        // Index 2 is the branching entry; checking its primary box reveals the child list.
        entries()[2].findViewById<CheckBox>(ResourceIds.chPrimary).performClick()
        val children = entries()[2].findViewById<RecyclerView>(ResourceIds.rvChildQuestions)
        settleUntil { children.childCount == 4 }
        return children
    }

    /**
     * The cast expects every child of the multi-select container to be a CheckBox.
     */
    private fun boxes(entry: View) = entry.findViewById<ViewGroup>(ResourceIds.llMultipleSelectChoice).children.map { it as CheckBox }

    @Test
    fun checkingABoxSavesTheAnswerAndUncheckingItWithdrawsIt() {
        open()
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        // Checking Gas in the second entry stores c2 as Gas on the server.
        settleUntil { saved()["c2"] == "Gas" }

        // The save causes a third answers GET; waiting for it and for the box to show checked
        // avoids clicking a row that a rebind is about to replace.
        settleUntil { api.server.calls().count { it == "GET /user_surveys/us1/answers" } == 3 && StubApi.noCallsInFlight() }
        settleUntil { entries().size == 3 && boxes(entries()[1]).first { it.text == "Gas" }.isChecked }
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        // A second click on the same box removes c2 entirely rather than storing an empty value.
        settleUntil { "c2" !in saved() }
    }

    @Test
    fun checkingABranchingEntryShowsItsLinkedChildQuestions() {
        open()
        val entry = entries()[2]
        val children = entry.findViewById<RecyclerView>(ResourceIds.rvChildQuestions)
        // The child list stays GONE until the primary box is checked.
        assertEquals(View.GONE, children.visibility)
        entry.findViewById<CheckBox>(ResourceIds.chPrimary).performClick()
        settleUntil { children.isShown && children.childCount == 4 }
        assertEquals("What time will your movers arrive?",
            children.getChildAt(0).findViewById<TextView>(R.id.preMoveInQuestionFreeTextText).text)
    }

    @Test
    fun anEntryIsSavedOnlyOnceEveryChildIsAnsweredAndThenCountsAsDone() {
        open()
        val children = checkTheBranchingEntry()
        children.getChildAt(0).findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).apply {
            setText("9 am")
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        children.getChildAt(1).findViewById<RadioButton>(R.id.rbYes).performClick()
        children.getChildAt(2).findViewById<ViewGroup>(R.id.rgMultipleChoices).getChildAt(1).performClick()
        // With one child still unanswered, nothing has been posted.
        assertTrue(api.server.calls().none { it == "POST /user_surveys/us1/answers" })

        children.getChildAt(3).findViewById<ViewGroup>(R.id.llMultipleSelectChoice).getChildAt(0).performClick()
        settleUntil { saved()["c3"] == "yes" }
        // Besides the entry's own c3 and its four children c4 to c7, the map holds c1 with its
        // existing answer.
        assertEquals(mapOf("c1" to "Not yet", "c3" to "yes", "c4" to "9 am", "c5" to "Yes",
            "c6" to "Friends and family", "c7" to "Loading dock"), saved())
        settleUntil {
            // With this entry done, the header counts one item left; startsWith allows any text
            // after the count.
            checklist.findViewById<TextView>(R.id.preMoveInChecklistProgress).text.startsWith("1 items left")
        }
        val card = api.server.state.userJson(api.server.state.resident("u1")).getAsJsonObject("pre_move_in_checklist")
        // Saving the entry raises the user JSON's completed_count to 2.
        assertEquals("2", card["completed_count"].asString)
    }

    @Test
    fun dismissingTheChecklistCardSendsItsPut() {
        api.signIn("u1")
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // Polls until the home card with its dismiss link has been built.
        settleUntil { home.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText) != null }
        home.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settleUntil { api.server.calls().contains("PUT /user_surveys/us1") }
        // Waits for both the PUT to arrive and dismissed to be true on user_surveys us1.
        settleUntil { api.server.state.find("user_surveys", "us1")["dismissed"].asBoolean }
    }

    @Test
    fun aDismissThatMeetsNoNetworkDoesNotCrash() {
        api.signIn("u1")
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        settleUntil { home.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText) != null }
        open()
        // From here on every request fails.
        api.server.stop()
        // Both the home card and the checklist screen offer the dismiss link, and each must get
        // through the failing PUT.
        for (screen in listOf(home, checklist)) {
            screen.findViewById<View>(ResourceIds.dismissPreMoveInChecklistText).performClick()
            // crashes collects the throwables raised while its block runs, so an empty list means
            // none escaped.
            assertEquals(emptyList<Throwable>(), crashes {
                (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
                settleUntil { StubApi.noCallsInFlight() }
                // settleUntil with true gives one more settle pass, so late callbacks also run
                // inside crashes.
                settleUntil { true }
            })
        }
    }

    @Test
    fun aSaveThatMeetsNoNetworkClosesTheChecklist() {
        open()
        api.server.stop()
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        // The failed save makes the activity finish.
        settleUntil { checklist.isFinishing }
    }

    @Test
    fun aWithdrawalThatMeetsNoNetworkClosesTheChecklist() {
        open()
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        settleUntil { api.server.calls().count { it == "GET /user_surveys/us1/answers" } == 3 && StubApi.noCallsInFlight() }
        settleUntil { entries().size == 3 && boxes(entries()[1]).first { it.text == "Gas" }.isChecked }
        api.server.stop()
        boxes(entries()[1]).first { it.text == "Gas" }.performClick()
        settleUntil { checklist.isFinishing }
    }

    @Test
    fun typedAnswersThatMeetNoNetworkWhenLeavingCloseTheChecklist() {
        open()
        val children = checkTheBranchingEntry()
        children.getChildAt(1).findViewById<RadioButton>(R.id.rbYes).performClick()
        children.getChildAt(2).findViewById<ViewGroup>(R.id.rgMultipleChoices).getChildAt(1).performClick()
        children.getChildAt(3).findViewById<ViewGroup>(R.id.llMultipleSelectChoice).getChildAt(0).performClick()
        api.server.stop()
        // the last answer is typed, so it is sent on leaving
        children.getChildAt(0).findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).setText("9 am")
        // Pausing is the leaving step that sends the typed answer; with the server stopped the
        // send fails and the screen finishes.
        controller.pause()
        settleUntil { checklist.isFinishing }
    }

    @Test
    fun aSurveyWithAQuestionOfNoTypeClosesWithAMessage() {
        // A null question_type on c7 makes the screen show the error toast and finish.
        question("c7").add("question_type", com.google.gson.JsonNull.INSTANCE)
        api.signIn("u1")
        checklist = Robolectric.buildActivity(PreMoveInSurveyActivity::class.java,
            PreMoveInSurveyActivity.createIntent(RuntimeEnvironment.getApplication(), "s2", "us1")).setup().get()
        settleUntil { checklist.isFinishing }
        assertEquals("Error fetching data. Please try again later.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAnsweredQuestionThatOneChoiceLinksToStartsTheNextEntry() {
        // Answering c4 before open makes it start its own entry after the branching one, so four
        // rows are expected.
        question("c4").addProperty("answer", "9 am")
        open(entries = 4)
        assertEquals(listOf("Book the freight elevator for your move", "What time will your movers arrive?"),
            entries().drop(2).map { it.findViewById<TextView>(ResourceIds.textPrimary).text.toString() })
    }

    @Test
    fun aRecycledChildRowShowsAndReportsOnlyItsOwnQuestion() {
        // Only the type, the fourth argument and the choice labels vary, and each Option uses its
        // label for both of its first two values.
        fun child(type: SurveyQuestionType, comment: String?, vararg choices: String) =
            ChildQuestion("q", "Question", null, comment, type, null, 0, choices.map { Option(it, it, null) })
        // Six children in pairs of the same type, one with a prior value and one without, so
        // rebinding within a pair moves a holder between them.
        val parent = ChecklistQuestion("p", "Entry", null, null, true, SurveyQuestionType.YES_NO, null, 0, emptyList(), listOf(
            child(SurveyQuestionType.FREE_TEXT, "9 am"), child(SurveyQuestionType.FREE_TEXT, null),
            child(SurveyQuestionType.YES_NO, null), child(SurveyQuestionType.YES_NO, "Yes"),
            child(SurveyQuestionType.MULTIPLE_CHOICE, null, "A"), child(SurveyQuestionType.MULTIPLE_CHOICE, "B", "A", "B")))
        val reported = mutableListOf<Pair<Int, List<String>>>()
        // The listener records only the position and the answers.
        val adapter = ChildQuestionAdapter(RuntimeEnvironment.getApplication(), parent, AnswerListener { position, answers, _, _ -> reported += position to answers })
        val list = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        // Creates one holder of the first position's view type and binds it to one position and
        // then another, as RecyclerView does when it recycles a row.
        fun rebound(first: Int, second: Int): View = adapter.createViewHolder(list, adapter.getItemViewType(first)).also {
            adapter.bindViewHolder(it, first)
            adapter.bindViewHolder(it, second)
        }.itemView

        val input = rebound(0, 1).findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput)
        // Moving from the child answered "9 am" to the unanswered one must clear the text.
        assertEquals("", input.text.toString())
        input.setText("Noon")
        // Typing reports position 1, the holder's current binding, not position 0.
        assertEquals(listOf(1 to listOf("Noon")), reported)
        reported.clear()
        // A holder moved from the unanswered yes/no child to the answered one shows Yes checked.
        assertTrue(rebound(2, 3).findViewById<RadioButton>(R.id.rbYes).isChecked)
        rebound(4, 5)
        // Rebinding between the multiple choice children must not report an answer while restoring
        // the checked state.
        assertEquals(emptyList<Pair<Int, List<String>>>(), reported)
    }
}
