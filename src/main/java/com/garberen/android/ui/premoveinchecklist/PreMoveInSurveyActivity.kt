/*
 * Runs a pre-move-in checklist survey screen: it reads a survey id and a user-survey id from the
 * launching intent, observes the ViewModel's state, and swaps its content view as the states
 * arrive. When the survey loads, its questions are sorted and split into parent entries with child
 * questions through a recursion across splitAtQuestion, takeLeadingQuestions and
 * addParentQuestion, which ends by building questionData. The adapter's three listeners turn row
 * input into answer payloads, which go back to the ViewModel as saves or withdrawals. Each save or
 * withdrawal leads to a reload of the answer list, and the reloaded answers are merged into
 * questionData to set the checked rows and the progress. The payload builders look up the parent
 * row by currentQuestionId, so each listener sets that field before it calls them.
 */
package com.garberen.android.ui.premoveinchecklist

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.model.AnswerBatch
import com.garberen.android.model.AnswerItem
import com.garberen.android.model.AnswerList
import com.garberen.android.model.MultipleSelectAnswerSubmission
import com.garberen.android.model.Checklist
import com.garberen.android.model.ChecklistQuestion
import com.garberen.android.model.ChildQuestion
import com.garberen.android.model.MultipleSelectAnswerList
import com.garberen.android.model.MultipleSelectAnswerOptions
import com.garberen.android.model.QuestionParent
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.api.usersurveys.UserSurveyApi
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.HtmlImageGetter
import com.garberen.android.util.Logger
import com.garberen.android.util.showMessage
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.coroutines.launch
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class PreMoveInSurveyActivity : BaseActivity() {
    private val trackingName: String = "PreMoveInCheckListSurvey"

    override val screenName: String
        get() = trackingName

    /**
     * Comes only from the intent extra in onCreate, and every ViewModel load, save and withdraw
     * call and the dismiss request are keyed by it.
     */
    var userSurveyId: String = ""
        private set
    /**
     * Written by each adapter listener before it builds a payload, because the builders read it
     * through findQuestionData, which throws when no row has this id.
     */
    var currentQuestionId: String = ""
    /**
     * Text-type answers wait here until onPause submits them; the field is cleared when an
     * AnswerSubmitState arrives.
     */
    var pendingAnswers: AnswerList? = null

    private val viewModel: PreMoveInChecklistViewModel by lazy {
        ViewModelProviders.of(this).get(PreMoveInChecklistViewModel::class.java)
    }
    private val shortAnimDuration by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }

    lateinit var adapter: ChecklistAdapter
    lateinit var questionData: Checklist
    lateinit var initView: View
    private var transitionAnimator: ValueAnimator? = null
    /**
     * Created on first use by findViewCached and maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Gains one ChecklistQuestion per group as the split recursion runs, and is wrapped into
     * questionData when the recursion stops.
     */
    private var questionList: ArrayList<ChecklistQuestion> = ArrayList()
    /**
     * Holds the sorted questions after the current split point; takeLeadingQuestions refills it on
     * each split, and addParentQuestion recurses on it.
     */
    private var remainingQuestions: ArrayList<QuestionParent> = ArrayList()
    private var answerList: ArrayList<SurveyAnswer> = ArrayList()
    /**
     * Id of the question where the next group starts; an empty value ends the split recursion in
     * addParentQuestion.
     */
    private var pendingQuestionId : String=""

    /**
     * Puts newView in place of the container's content. When an earlier animator is still held, it
     * is ended and released first; otherwise only SubmitStatus.NONE is handled, with a plain swap.
     */
    private fun runViewTransition(container: ViewGroup, currentView: View, newView: View, animation: SubmitStatus) {
        val previousAnimator = transitionAnimator
        if (previousAnimator != null) {
            previousAnimator.end()
            transitionAnimator = null
            container.removeAllViews()
            container.addView(newView)
        } else {
            when (animation) {
                SubmitStatus.NONE -> {
                    container.removeAllViews()
                    container.addView(newView)
                }
            }
        }
    }

    /**
     * Registers every observer before calling loadSurvey at the end, so the first state the survey
     * load produces reaches the handler.
     */
    private fun observeViewModel(surveyId: String) {
        viewModel.getState().observe(this, Observer<BaseState> { state ->
            Timber.d(state.toString())
            when (state) {
                is DefaultState -> {
                    (findViewCached(R.id.surveyContent) as FrameLayout).removeAllViews()
                    layoutInflater.inflate(R.layout.content_survey_loading, findViewCached(R.id.surveyContent) as FrameLayout, true)
                }

                is GetAnswerState -> {
                    // Kept so that LoadedState can apply the answers if they arrive before the
                    // questions are built.
                    answerList = state.answers
                    // The isInitialized checks allow answers to arrive before or after
                    // LoadedState, since both loads are started from onCreate and their order of
                    // completion is not fixed.
                    if(this::questionData.isInitialized) applyAnswerList(answerList)
                    if(this::initView.isInitialized) updateProgress(initView, questionData)
                    // Setting the same adapter again makes the RecyclerView rebind every row with
                    // the updated checked flags and answers.
                    if(this::adapter.isInitialized) {
                    val recycler = initView.findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList)
                    recycler.adapter = adapter
                    }
                    (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.GONE
                }

                is LoadedState -> {
                    (findViewCached(R.id.basicProgress) as ProgressBar).max = state.survey.total
                    (findViewCached(R.id.basicProgress) as ProgressBar).progress = 0

                    // Needs the loading layout inflated for DefaultState to still be in the
                    // container; without a child view this throws.
                    val currentView = (findViewCached(R.id.surveyContent) as FrameLayout).getChildAt(0)
                        ?: throw IllegalArgumentException("No current view while moving to $state")
                    initView = layoutInflater.inflate(R.layout.content_premovein_checklist, findViewCached(R.id.surveyContent) as FrameLayout, false)

                    // The dismiss link is hidden for users whose status is "future".
                    initView.findViewById<TextView>(R.id.dismissPreMoveInChecklistText).visibility = if (Application.getInstance().currentUser.status == "future") View.GONE else View.VISIBLE
                    initView.findViewById<TextView>(R.id.dismissPreMoveInChecklistText).setOnClickListener {
                        showDismissDialog()
                    }

                    if (state.survey.description != null) {
                        val imageGetter = HtmlImageGetter(this, initView.findViewById<TextView>(R.id.surveyIntroDescription))
                        // From API 24 the overload with flags is used, giving compact HTML with
                        // line breaks after headings; older versions use the two-argument form.
                        initView.findViewById<TextView>(R.id.surveyIntroDescription).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            @Suppress("DEPRECATION")
                            Html.fromHtml(state.survey.description, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING, imageGetter, null)
                        } else {
                            @Suppress("DEPRECATION")
                            Html.fromHtml(state.survey.description, imageGetter, null)
                        }
                    }

                    runViewTransition(
                            findViewCached(R.id.surveyContent) as FrameLayout, currentView, initView,
                            state.animation)
                    // The split starts at the survey's first question.
                    splitAtQuestion(state.survey.firstQuestionId, state.survey.questions)
                    if (questionData.questions.isNotEmpty()) {
                        // Applies answers that arrived before the questions were built.
                        if(answerList.isNotEmpty()) applyAnswerList(answerList)
                        adapter = ChecklistAdapter(this, questionData, object : CheckListener{
                            override fun onCheckChanged(position: Int, isChecked: Boolean) {
                                currentQuestionId = questionData.questions[position].id
                                // Only unchecking a row that is currently checked withdraws its
                                // answers; checking a row does nothing here.
                                if (!isChecked && questionData.questions[position].isChecked) {
                                    // The batch lists items only when every child already has an
                                    // answer id; otherwise it carries the question id with an
                                    // empty item list.
                                    val answer = buildAnswerBatchFor(questionData.questions[position].children)
                                    if (answer != null) {
                                        (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.VISIBLE
                                        viewModel.withdrawSurvey(userSurveyId, answer)
                                        // Clears the row locally at once, before the reloaded
                                        // answer list arrives.
                                        questionData.questions[position].isChecked = false
                                        questionData.questions[position].answer = null
                                        questionData.questions[position].comment = null
                                        for (pos in 0 until questionData.questions[position].children.size) {
                                            questionData.questions[position].children[pos].answer = null
                                            questionData.questions[position].children[pos].comment = null
                                        }
                                    }

                                }
                            }
                        }, object : AnswerSubmitListener {
                            override fun onAnswerSubmit(childQuestions: List<ChildQuestion>, questionId: String, isTextType: Boolean) {
                                currentQuestionId = questionId
                                // Counts children whose comment is non-blank; for example three
                                // children with comments "a", " " and "b" give 2, so nothing is
                                // sent and the screen is marked as having unsaved changes.
                                var counter = 0
                                for (child in childQuestions) {
                                    if (child.comment != null && child.comment.toString().trim().isNotEmpty()) {
                                        counter++
                                    }
                                }
                                if (counter == childQuestions.size) {
                                    // Text answers are held and sent from onPause, while choice
                                    // answers are saved as a draft straight away.
                                    if (isTextType) {
                                        pendingAnswers = buildAnswerPayload(childQuestions)
                                    } else {
                                        val answer = buildMultiChoiceAnswers(childQuestions)
                                        (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.VISIBLE
                                        viewModel.saveDraft(userSurveyId, answer)
                                    }
                                } else {
                                    hasUnsavedChanges = true
                                }
                            }
                        }, object : SurveyListener {
                            override fun onSurveyAnswered(answerIndex: Int, values: List<String>, parentData: ChecklistQuestion) {
                                // The type is matched ignoring case and throws if it is null;
                                // types other than the two checked here send nothing.
                                if(parentData.type!!.toString().equals("multiple_select", ignoreCase = true)) {
                                    val answer = buildSelectionSubmission(values, parentData, answerIndex)
                                    // An empty selection on a multiple-select row withdraws the
                                    // draft and clears the row; for multiple choice an empty
                                    // selection is still saved.
                                    if (values.isEmpty()) {
                                        (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.VISIBLE
                                        viewModel.withdrawDraft(userSurveyId, answer)
                                        questionData.questions[answerIndex].isChecked = false
                                        questionData.questions[answerIndex].answer = null
                                        questionData.questions[answerIndex].comment = null
                                    } else {
                                        (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.VISIBLE
                                        viewModel.saveDraft(userSurveyId, answer)
                                    }
                                } else if (parentData.type!!.toString().equals("multiple_choice", ignoreCase = true)) {
                                    val answer = buildSelectionSubmission(values, parentData, answerIndex)
                                    (findViewCached(R.id.answer_submit_progress) as ProgressBar).visibility = View.VISIBLE
                                    viewModel.saveDraft(userSurveyId, answer)
                                }

                            }
                        })
                        val recycler = initView.findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList)
                        recycler.adapter = adapter
                    }
                    // Requests the saved answers after the adapter exists, so the resulting
                    // GetAnswerState merges them and rebinds the rows.
                    viewModel.loadSurveyList(userSurveyId)
                }
                is AnswerSubmitState -> {
                    // A successful submit refreshes the answers and drops the pending text answers
                    // and the unsaved-changes flag.
                    viewModel.loadSurveyList(userSurveyId)
                    pendingAnswers = null
                    hasUnsavedChanges = false
                }
                is WithdrawAnswerState -> viewModel.loadSurveyList(userSurveyId)
                is ExitState -> {
                    state.toastMessage?.let {
                        showMessage(it, duration = Toast.LENGTH_LONG)
                    }
                    // With an outro, a successful exit waits for the user to press Done in a
                    // dialog, while any other exit shows a toast and closes at once.
                    if (state.isShowOutroDialog) {
                        if (state.isSuccessfulExit) {
                            MaterialDialog(this).show {
                                message(R.string.survey_dialog_for_lease_renewal_thanks)
                                positiveButton(R.string.done) { finish() }
                            }
                        } else {
                            toast(R.string.survey_toast_thanks, Toast.LENGTH_LONG)
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        })
        viewModel.networkErrorEvent.observe(this, Observer<Any> {
            showMessage()
        })
        // Warns that progress will be lost and closes only when the user confirms.
        viewModel.submitEvent.observe(this, Observer<Any> {
            MaterialDialog(this).show {
                message(text = "Progress will be lost.")
                positiveButton(R.string.exit) { finish() }
                negativeButton(R.string.cancel)
            }
        })

        viewModel.loadSurvey(surveyId)
    }

    /**
     * Turns a run of sorted questions into one checklist row: the first becomes the parent and the
     * rest its children, so [A, B, C] gives parent A with children B and C. An empty list throws
     * at index 0. When more questions remain and a next start id is set, the split continues on
     * them; otherwise the collected rows become questionData.
     */
    private fun addParentQuestion(extractParentList: List<QuestionParent>) {
        val childlist: ArrayList<ChildQuestion> = ArrayList()
        for (j in 1 until extractParentList.size) {
            childlist.add(
                ChildQuestion(extractParentList[j].id, extractParentList[j].text, null, null, extractParentList[j].type, extractParentList[j].answer,
                    extractParentList[j].sortOrder, extractParentList[j].choices))
        }
        questionList.add(ChecklistQuestion(extractParentList[0].id, extractParentList[0].text, null, null, false, extractParentList[0].type,
            extractParentList[0].answer, extractParentList[0].sortOrder, extractParentList[0].choices, childlist))
        if (remainingQuestions.isNotEmpty() && pendingQuestionId.isNotEmpty()) {
            // The pending id must belong to remainingQuestions, because findQuestion throws when
            // no question matches.
            splitAtQuestion(pendingQuestionId,remainingQuestions)
        } else {
            questionData = Checklist(questionList)
        }
    }

    /**
     * Chooses how many leading sorted questions form the next row and where the following row
     * starts. Only questions with more than one choice can shorten the run, and only the first two
     * choices' links are checked. Any exception in that branch is caught, leaving childPosition
     * and pendingQuestionId at whatever they held when it was thrown.
     */
    private fun splitAtQuestion(questionId: String, questions: List<QuestionParent>) {
        var childPosition = 0
        // The lookup runs on the unsorted input and throws if the id is absent; it sits outside
        // the try block, so that exception reaches the caller.
        val question = findQuestion(questionId, questions)
        val quesSort = questions.sortedWith(QuestionOrderComparator())
        // By default the whole sorted list becomes a single row.
        childPosition = quesSort.size - 1
        try {
            if (question.choices != null && question.choices.size > 1) {
                // The next start id is reset only for questions with several choices; for others
                // the earlier value is kept.
                pendingQuestionId=""
                when {
                    // If the multiple choice is branching (is autoanswered by either of the primary options), then select the index of the linked question
                    question.answer != null && question.choices[0].nextQuestionId == null && question.choices[1].nextQuestionId == null -> {
                        pendingQuestionId=question.answer
                        // The new row holds just quesSort[0], and the next row starts at the
                        // question whose id is this answer.
                        childPosition = 0
                    }
                    // The following cases handle branching multiple choice questions that aren't autoanswered
                    // Both options link to the same question
                    question.answer == null && question.choices[0].nextQuestionId != null && question.choices[1].nextQuestionId != null && question.choices[0].nextQuestionId == question.choices[1].nextQuestionId -> {
                        pendingQuestionId = question.choices[0].nextQuestionId as String
                        childPosition = 0
                    }
                    // The options link to different questions: follow the answered question linked by the first option
                    question.answer == null && question.choices[0].nextQuestionId != null && question.choices[1].nextQuestionId != null -> {
                        // Takes the first later question that has an answer and is the one linked
                        // by the first choice. It stays in this row (childPosition = pos), and its
                        // answer names where the next row starts. If none matches, the defaults
                        // keep one row and pendingQuestionId stays empty.
                        for(pos in 1 until quesSort.size){
                            if(quesSort[pos].answer != null && question.choices[0].nextQuestionId == quesSort[pos].id ){
                                pendingQuestionId=quesSort[pos].answer!!
                                childPosition = pos
                                break
                            }
                        }
                    }
                    // Only the second option links to a question
                    question.answer == null && question.choices[0].nextQuestionId == null && question.choices[1].nextQuestionId != null -> {
                        // Only counts when the linked question already has an answer, and it then
                        // starts the next entry. Otherwise the whole sorted list stays in one entry.
                        for(pos in 1 until quesSort.size){
                            if(quesSort[pos].answer != null && question.choices[1].nextQuestionId == quesSort[pos].id ){
                                pendingQuestionId=question.choices[1].nextQuestionId as String
                                // For example, sorted [Q0, Q1, Q2, Q3] with Q2 linked and answered
                                // gives the row Q0, Q1 and leaves Q2, Q3 for the next split, which
                                // starts at Q2.
                                childPosition = pos - 1
                                break
                            }
                        }
                    }
                    // Only the first option links to a question
                    question.answer == null && question.choices[0].nextQuestionId != null && question.choices[1].nextQuestionId == null -> {
                        // Same rule as the branch above, using the first choice's link.
                        for(pos in 1 until quesSort.size){
                            if(quesSort[pos].answer != null && question.choices[0].nextQuestionId == quesSort[pos].id ){
                                pendingQuestionId=question.choices[0].nextQuestionId as String
                                childPosition = pos - 1
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
        // The leading run is cut from the sorted copy; addParentQuestion then continues or ends
        // the recursion.
        val extractParentList = takeLeadingQuestions(childPosition, quesSort)
        addParentQuestion(extractParentList)
    }

    /**
     * Sorts questions by ascending sortOrder, the order in which rows and children are built.
     */
    internal class QuestionOrderComparator:Comparator<QuestionParent>{
        override fun compare(o1: QuestionParent, o2: QuestionParent): Int {
            return compareValues(o1.sortOrder, o2.sortOrder)
        }
    }

    /**
     * Set when a submission has some blank child comments; cleared after a successful submit or
     * when the user confirms leaving.
     */
    var hasUnsavedChanges = false
    /**
     * With unsaved changes the user must confirm before the screen closes; otherwise it closes at
     * once.
     */
    private fun confirmBackExit() {
        if (hasUnsavedChanges) {
            MaterialDialog(this)
                    .show {
                        message(text = getString(R.string.pre_move_in_checklist_unsaved_changes))
                        positiveButton(R.string.ok) {
                            hasUnsavedChanges = false
                            finish()
                        }
                        negativeButton(R.string.cancel)
                    }
        } else {
            finish()
        }
    }

    /**
     * Returns indices 0..endChildPosition inclusive and moves the rest into remainingQuestions;
     * for example end 1 over four questions returns two and keeps two. Clearing first does not
     * touch quesSort even when remainingQuestions was the split's input, because sortedWith
     * returned a new list.
     */
    private fun takeLeadingQuestions(endChildPosition: Int, quesSort: List<QuestionParent>): List<QuestionParent> {
        remainingQuestions.clear()
        val ques = arrayListOf<QuestionParent>()
        for (pos in 0..endChildPosition) {
            ques.add(quesSort[pos])
        }
        for (pos in endChildPosition + 1 until quesSort.size) {
            remainingQuestions.add(quesSort[pos])
        }
        return ques
    }

    /**
     * Scans the whole list, so the last question with a matching id wins; the !! throws when none
     * matches.
     */
    private fun findQuestion(questionId: String, questions: List<QuestionParent>): QuestionParent {
        var matchingQues: QuestionParent? = null
        for (pos in questions.indices) {
            if (questionId == questions[pos].id) {
                matchingQues = questions[pos]
            }
        }
        return matchingQues!!
    }

    /**
     * Same scan over the built rows' parents only, with the last match winning and a throw when
     * none matches.
     */
    private fun findQuestionData(id: String): ChecklistQuestion {
        var matchingQues: ChecklistQuestion? = null
        questionData.questions.forEach {
            if (id == it.id) {
                matchingQues = it
            }
        }
        return matchingQues!!
    }

    /**
     * After the user confirms, deletes the user survey through the API in the ViewModel's
     * coroutine scope. Success shows a toast and goes through the unsaved-changes check before
     * closing. A failed response only shows a toast, and exceptions are only printed.
     */
    private fun showDismissDialog() {
        MaterialDialog(this)
        .show {
            message(R.string.my_unit_card_pre_move_in_checklist_dismiss_message)
            cancelable(true)
            positiveButton(R.string.ok){
                viewModel.viewModelScope.launch {
                    try{
                        val response = UserSurveyApi.create().deleteUserSurvey(userSurveyId)
                        if(response.isSuccessful){
                            toast("Pre move-in checklist dismissed successfully")
                            confirmBackExit()
                        } else {
                            toast("We were unable to dismiss your checklist. Please try again later and contact support if the problem persists.")
                        }
                    } catch (ex: Exception){
                        ex.printStackTrace()
                    }
                }
            }
            negativeButton(R.string.cancel) { dismiss() }
        }
    }

    /**
     * Copies each saved answer's id and value onto the parent or child whose id matches its
     * questionId; rows with no saved answer keep their current fields.
     */
    private fun applyAnswerList(answerList: ArrayList<SurveyAnswer>) {
        for (i in answerList.indices) {
            for (j in questionData.questions.indices) {
                val quesId = answerList[i].questionId
                if (quesId == questionData.questions[j].id) {
                    questionData.questions[j].answer = answerList[i].id
                    questionData.questions[j].comment = answerList[i].value
                }
                if (questionData.questions[j].children.size > 0){
                    for (k in 0 until questionData.questions[j].children.size) {
                        if (quesId == questionData.questions[j].children[k].id) {
                            questionData.questions[j].children[k].answer = answerList[i].id
                            questionData.questions[j].children[k].comment = answerList[i].value
                        }
                    }
                }
            }
        }
        // A row with children is checked only when every child has an answer id, so one of two
        // answered leaves it unchecked; a row without children is checked when it has its own
        // answer.
        for(h in questionData.questions.indices){
            if(questionData.questions[h].children.size>0) {
                var counter = 0
                for(i in 0 until questionData.questions[h].children.size) {
                            if(questionData.questions[h].children[i].answer!=null){
                                counter++
                            }
                        }
                questionData.questions[h].isChecked = (counter == questionData.questions[h].children.size)
            } else {
                questionData.questions[h].isChecked = questionData.questions[h].answer != null
            }
        }
    }

    /**
     * Builds one entry per child, with the child's answer id (possibly null) and its comment as
     * the value, then one entry for the parent found through currentQuestionId with the value
     * "yes".
     */
    private fun buildAnswerPayload(childQuestions: List<ChildQuestion>): AnswerList {
        val answerItems = arrayListOf<SurveyAnswer>()
        childQuestions.forEach { answer ->
            if (answer.answer != null) {
                val value = answer.answer!!
                answerItems.add(SurveyAnswer(value, answer.id, answer.comment))
            } else {
                answerItems.add(SurveyAnswer(null, answer.id, answer.comment))
            }
        }
        val parentQuestion = findQuestionData(currentQuestionId)
        answerItems.add(SurveyAnswer(parentQuestion.answer, parentQuestion.id, "yes"))
        return AnswerList(currentQuestionId, answerItems)
    }

    private fun buildSelectionSubmission(values: List<String>, parentData: ChecklistQuestion, position: Int): MultipleSelectAnswerSubmission {
        val answerList = arrayListOf<MultipleSelectAnswerOptions>()
        val selectionsList = arrayListOf<MultipleSelectAnswerList>()
        // Maps each selected value to the label of each choice with the same value; for example
        // values ["a", "c"] give the labels of choices a and c, and a repeated value adds its
        // label twice.
        values.forEach { sel ->
            parentData.choices.forEach { choice ->
                if (sel == choice.value) {
                    answerList.add(MultipleSelectAnswerOptions(choice.label))
                }
            }
        }
        // An empty selection produces an entry with an empty value and the flag "1", which is the
        // form sent when withdrawing.
        if(values.isNotEmpty()){
            selectionsList.add(MultipleSelectAnswerList(parentData.answer, parentData.id, null, answerList, null))
        } else {
            selectionsList.add(MultipleSelectAnswerList(parentData.answer, parentData.id, "", answerList, "1"))
        }
        return MultipleSelectAnswerSubmission(parentData.id, selectionsList)
    }

    /**
     * Converts children into the multi-answer form and closes it with a "yes" entry for the parent
     * found through currentQuestionId.
     */
    private fun buildMultiChoiceAnswers(childQuestions: List<ChildQuestion>): MultipleSelectAnswerSubmission {
        val answerList = arrayListOf<MultipleSelectAnswerList>()
        childQuestions.forEach { answer ->
            if (answer.type!!.toString().equals("multiple_choice", ignoreCase = true) || answer.type!!.toString().equals("multiple_select", ignoreCase = true)
            ) {
                val selectionList = arrayListOf<MultipleSelectAnswerOptions>()
                // A choice-type child is sent only when its comment is non-empty. The comment is
                // split on commas, trimmed, and matched to choice values ignoring case, so " Yes,
                // no " gives the labels for "Yes" and "no".
                answer.comment?.let {
                    if(it.isNotEmpty()) {
                        val selectionsArray = it.trim().split(",").map { s -> s.trim() }
                        for(thisOption in selectionsArray) {
                            answer.choices.forEach { choice ->
                                if (choice.value.equals(thisOption, ignoreCase = true)) {
                                    selectionList.add(MultipleSelectAnswerOptions(choice.label))
                                }
                            }
                        }
                        answerList.add(MultipleSelectAnswerList(answer.answer, answer.id, null, selectionList, null))
                    }
                }
            } else {
                // Other child types send their comment as plain text, even when it is null.
                answerList.add(MultipleSelectAnswerList(answer.answer, answer.id, answer.comment, null, null))
            }
        }
        val parentQuestion = findQuestionData(currentQuestionId)
        answerList.add(MultipleSelectAnswerList(parentQuestion.answer, parentQuestion.id, "yes", null, null))
        return MultipleSelectAnswerSubmission(currentQuestionId, answerList)
    }

    /**
     * Builds a withdrawal batch only when every child has an answer id; a row with no children
     * also passes, since 0 equals 0, and then sends only the parent entry.
     */
    private fun buildAnswerBatchFor(childQuestions: List<ChildQuestion>): AnswerBatch {
        val answerItems = arrayListOf<AnswerItem>()
        var counter = 0
        childQuestions.forEach { answer ->
            if (answer.answer != null) {
                counter++
            }
        }
        if (counter == childQuestions.size) {
            childQuestions.forEach { answer ->
                answerItems.add(AnswerItem(answer.answer!!, answer.id, "", "1"))
            }
            val parentQuestion = findQuestionData(currentQuestionId)
            answerItems.add(AnswerItem(parentQuestion.answer, parentQuestion.id, "", "1"))
        }
        return AnswerBatch(currentQuestionId, answerItems)
    }

    /**
     * Sets the bar's maximum to the number of rows and its progress to the checked rows. With none
     * left it shows the completion text; otherwise it shows the count left and either the move-in
     * date as month name and two-digit day or "you move in". initView must be non-null.
     */
    private fun updateProgress(initView: View?, questionData: Checklist) {
        val quesSize = questionData.questions.size
        var counter = 0
        questionData.questions.forEach { q ->
            if (q.isChecked) {
                counter++
            }
        }
        initView!!.findViewById<ProgressBar>(R.id.preMoveInChecklistProgressStatus).max = quesSize
        initView.findViewById<ProgressBar>(R.id.preMoveInChecklistProgressStatus).progress = counter

        val progLeft = quesSize - counter
        if (progLeft == 0) {
            initView.findViewById<TextView>(R.id.preMoveInChecklistProgress).text =
                    HtmlCompat.fromHtml(initView.context.getString(R.string.my_unit_card_pre_move_in_checklist_complete), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            if (Application.getInstance().currentUser.moveInDate != null) {
                // Parsed with the app's date format and shown in US English, so a date in August,
                // day 5, shows as "August 05".
                val date = Application.getDateFormat().parse(Application.getInstance().currentUser.moveInDate)
                val moveInDateFormat = SimpleDateFormat("MMMM dd", Locale.US)
                initView.findViewById<TextView>(R.id.preMoveInChecklistProgress).text =
                        HtmlCompat.fromHtml(initView.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, "" + progLeft, moveInDateFormat.format(date)),
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                initView.findViewById<TextView>(R.id.preMoveInChecklistProgress).text =
                        HtmlCompat.fromHtml(initView.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, "" + progLeft, "you move in"),
                                HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_move_in_checklist_survey)

        val toolbar = findViewCached(R.id.basicToolbar) as Toolbar
        toolbar.title = getString(R.string.my_unit_card_pre_move_in_checklist_header)
        toolbar.setNavigationOnClickListener {
            confirmBackExit()
        }

        // Any restored ViewModel state is set before the observers are attached, so the first
        // state the observer receives is the restored one.
        if (savedInstanceState != null) {
            val savedViewModelState = savedInstanceState["view_model_state"] as? BaseState
            if (savedViewModelState != null) {
                viewModel.setState(savedViewModelState)
            }
        }

        // A missing or non-string extra closes the screen before any observer or load starts.
        var preMoveInId: String = intent?.extras?.get(PRE_MOVE_IN_EXTRA) as? String ?: run {
            Logger.warn("${this::class.java.simpleName} started with invalid or missing extra $PRE_MOVE_IN_EXTRA")
            finish()
            return
        }

        var userPreMoveInId: String = intent?.extras?.get(USER_PRE_MOVE_IN_EXTRA) as? String ?: run {
            Logger.warn("${this::class.java.simpleName} started with invalid or missing extra $USER_PRE_MOVE_IN_EXTRA")
            finish()
            return
        }
        userSurveyId = userPreMoveInId

        observeViewModel(preMoveInId)
        // Starts the answer load alongside the survey load started in observeViewModel.
        viewModel.loadSurveyList(userSurveyId)
    }

    /**
     * Each pause sends any held text answers, so typed answers are submitted when the user leaves
     * the screen.
     */
    override fun onPause() {
        super.onPause()
        pendingAnswers?.let { viewModel.submitSurvey(userSurveyId, it) }
    }

    override fun onBackPressed() {
        confirmBackExit()
    }

    /**
     * Stores the ViewModel state under the key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("view_model_state", viewModel.getSavedState())
        super.onSaveInstanceState(outState)
    }

    // Looks up a view of this activity by id, remembering the result for later lookups
    fun findViewCached(id: Int): View? {
        // A lookup that finds no view stores null, so the next call for that id searches again.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }


    /**
     * createIntent writes the two extras that onCreate requires; launching without either one
     * closes the screen at once.
     */
    companion object Launcher {
        private const val PRE_MOVE_IN_EXTRA = "com.garberen.android.extras.pre_move_in_id"
        private const val USER_PRE_MOVE_IN_EXTRA = "com.garberen.android.extras.user_pre_move_in_id"

        fun createIntent(context: Context, surveyId: String, userSurveyId: String) = Intent(context, PreMoveInSurveyActivity::class.java).apply {
            putExtra(PRE_MOVE_IN_EXTRA, surveyId)
            putExtra(USER_PRE_MOVE_IN_EXTRA, userSurveyId)
        }
    }
}
