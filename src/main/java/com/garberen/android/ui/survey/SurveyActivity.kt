/*
 * Runs a survey as a series of full-screen pages, redrawing the screen each time SurveyViewModel
 * publishes a new state. onCreate restores any saved state, then observeState subscribes to the
 * view model and asks it to load the survey. Each state either replaces the content with a loading
 * or intro page, builds a question page with createQuestionView, disables the current Next button
 * while an answer is sent, or ends the screen with a message. performTransition slides the old and
 * new pages across the content container, and the animator field tracks the single slide that may
 * be running. Answers and back navigation go back to the view model, which decides the next state.
 */
package com.garberen.android.ui.survey

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.model.Answer
import com.garberen.android.model.Option
import com.garberen.android.model.Question
import com.garberen.android.model.QuestionType
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.HtmlImageGetter
import com.garberen.android.util.childViews
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.loadImage
import com.garberen.android.util.logError
import com.garberen.android.util.showErrorToast
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R

import kotlinx.android.synthetic.main.activity_survey.*
import kotlinx.android.synthetic.main.content_survey_intro.view.*
import kotlinx.android.synthetic.main.content_survey_question_free_text.view.*
import kotlinx.android.synthetic.main.content_survey_question_multiple_choice.view.*
import kotlinx.android.synthetic.main.content_survey_question_multiple_select.view.*
import kotlinx.android.synthetic.main.content_survey_question_range.view.*
import timber.log.Timber

/**
 * Holds no survey data of its own: the view model owns the state, and this class keeps only the
 * running slide animator.
 */
class SurveyActivity : BaseActivity() {

    /**
     * The survey id extra is required. onCreate finishes the screen when the extra is missing or
     * is not a String.
     */
    companion object {
        private const val EXTRA_SURVEY_ID_STRING = "com.garberen.android.extras.survey_id"
        private const val KEY_VIEW_MODEL_STATE = "view_model_state"

        /**
         * Builds the only intent onCreate accepts, with the survey id stored under the private
         * extra key.
         */
        fun newIntent(
            context: Context,
            surveyId: String
        ): Intent {
            return Intent(context, SurveyActivity::class.java).apply {
                putExtra(EXTRA_SURVEY_ID_STRING, surveyId)
            }
        }
    }

    override val screenName = "Survey"

    /**
     * Obtained through ViewModelProviders, so one view model instance outlives configuration
     * changes of this activity.
     */
    private val viewModel: SurveyViewModel by lazy {
        ViewModelProviders.of(this).get(SurveyViewModel::class.java)
    }

    /**
     * Duration of each page slide, read from the platform's short animation time.
     */
    private val animDuration by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }
    /**
     * Non-null only while a page slide is running. performTransition checks it to cut short an
     * overlapping transition, and the end listener sets it back to null.
     */
    private var animator: ValueAnimator? = null

    /**
     * Registers every observer before calling loadSurvey, so states produced while loading are not
     * missed.
     */
    private fun observeState(surveyId: String) {
        viewModel.state.observe(this) { state -> // Update views to reflect current state
            Timber.d("$state")

            // The bar shows only on question and submitting states. It turns indeterminate while
            // an answer is being sent and shows question progress otherwise.
            basicProgress.isVisible = state is ProgressState || state is SubmittingState
            basicProgress.isIndeterminate = state is SubmittingState

            // Using the when as an expression through the trailing .let {} makes the compiler
            // require a branch for every state, null included, so a new state type does not build
            // until it is handled here.
            when (state) {
                is LoadingState -> { // Show splash view
                    // Attaches the loading layout straight to the container. That gives the intro
                    // and question branches a child at index 0 to slide away from.
                    surveyContent.removeAllViews()
                    layoutInflater.inflate(R.layout.content_survey_loading, surveyContent, true)
                }
                is IntroState -> {
                    basicToolbar.title = state.survey.name
                    basicProgress.max = state.survey.maxProgress
                    basicProgress.progress = 0
                    // Intro and question pages always animate from an existing page, so an empty
                    // container at this point fails fast with the state in the message.
                    val currentView = requireNotNull(surveyContent.getChildAt(0)) {
                        "No current view while moving to $state"
                    }
                    val introView = layoutInflater.inflate(R.layout.content_survey_intro, surveyContent, false)

                    // Imagery
                    val logoUrl = branding.getWhiteLogo() ?: ""
                    // A null logo URL is turned into an empty string and skipped, leaving the
                    // layout's own image in place. The background below follows the same rule.
                    if (logoUrl.isNotEmpty()) {
                        introView.surveyIntroAppLogo.loadImage(logoUrl, scaleType = ImageView.ScaleType.FIT_CENTER)
                    }

                    val backgroundUrl = branding.getAppBackground() ?: ""
                    if (backgroundUrl.isNotEmpty()) {
                        introView.surveyIntroImage.loadImage(backgroundUrl)
                    }

                    // Description
                    val imageGetter = HtmlImageGetter(this, introView.surveyIntroDescription)
                    // On API 24 and above the introduction HTML is parsed in compact mode. Older
                    // devices use the deprecated overload. Both paths pass the image getter so
                    // that embedded images can be resolved into the description view.
                    introView.surveyIntroDescription.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(state.survey.introduction, Html.FROM_HTML_MODE_COMPACT, imageGetter, null)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(state.survey.introduction, imageGetter, null)
                    }

                    // Starting is left to the view model, which is expected to publish the first
                    // question state.
                    introView.surveyStartButton.setOnClickListener {
                        viewModel.startSurvey()
                    }
                    performTransition(surveyContent, currentView, introView, state.animation)
                }
                is ProgressState -> {
                    basicToolbar.title = state.survey.name
                    basicProgress.max = state.survey.maxProgress
                    // Progress is the question's index against a max of maxProgress. With 5
                    // questions and index 2, the bar is 2/5 full.
                    basicProgress.progress = state.question.index
                    val currentView = requireNotNull(surveyContent.getChildAt(0)) {
                        "No current view while moving to $state"
                    }
                    // A previously given answer for this question, if any, is looked up by
                    // question id so the page opens with it already filled in.
                    val answer = state.answers[state.question.id]
                    val newView = createQuestionView(state.question, answer)
                    performTransition(surveyContent, currentView, newView, state.animation)
                }
                is ErrorState -> {
                    // The toast shows only when the state carries a message. Any of the three
                    // outcomes below can follow it.
                    state.errorMessage?.let {
                        showErrorToast(it, duration = Toast.LENGTH_LONG)
                    }
                    // Each branch ends the screen. A successful lease-renewal survey waits for the
                    // user to tap Done in the dialog, another success shows a thanks toast first,
                    // and a failure finishes at once.
                    if (state.success && state.isSurveyForLeaseRenewal) {
                        MaterialDialog(this).show {
                            message(R.string.survey_dialog_for_lease_renewal_thanks)
                            positiveButton(R.string.done) {
                                finish()
                            }
                        }
                    } else if (state.success) {
                        toast(R.string.survey_toast_thanks, Toast.LENGTH_LONG)
                        finish()
                    } else {
                        finish()
                    }
                }
                is SubmittingState -> {
                    val currentView = surveyContent.getChildAt(0)
                    // Disables the Next button on the page that is showing, chosen by question
                    // type, so it cannot be tapped again while the answer is being sent. The page
                    // is assumed to match the submitting question's type.
                    when (state.question.type ?: throwUnknownQuestion()) {
                        QuestionType.FREE_TEXT -> {
                            // Submit button
                            currentView.surveyQuestionFreeTextNextButton.isEnabled = false
                        }
                        QuestionType.RANGE -> {
                            // Submit button
                            currentView.surveyQuestionRangeNextButton.isEnabled = false
                        }
                        QuestionType.MULTIPLE_CHOICE, QuestionType.YES_NO -> {
                            // Submit button
                            currentView.surveyQuestionMultipleChoiceNextButton.isEnabled = false
                        }
                        QuestionType.MULTIPLE_SELECT -> {
                            // Submit button
                            currentView.surveyQuestionMultipleSelectNextButton.isEnabled = false
                        }
                    }
                }
                // A null state has nothing to show yet.
                null -> Unit
            }.let {}
        }
        // Network failures only show the generic error toast and leave the current page as it is.
        viewModel.networkErrorEvent.observe(this) { showErrorToast() }
        // Asks before leaving. Exit finishes the activity, and Cancel just closes the dialog and
        // stays on the current page.
        viewModel.exitEvent.observe(this) {
            MaterialDialog(this).show {
                message(text = "Progress will be lost.")
                positiveButton(R.string.exit) {
                    finish()
                }
                negativeButton(R.string.cancel)
            }
        }
        viewModel.loadSurvey(surveyId)
    }

    /**
     * Shows newView in content in place of currentView, either at once or by sliding the pages
     * horizontally in the given direction.
     */
    private fun performTransition(
        content: ViewGroup,
        currentView: View,
        newView: View,
        animateIn: AnimationDirection
    ) {
        // A transition requested mid-slide skips animation. end() jumps the running slide to its
        // final frame and fires its end listener, then the container is cleared and only the new
        // page is added.
        if (animator != null) {
            // Force the animator to quickly end
            animator?.end()
            animator = null

            // Remove the current view and then add the new view
            content.removeAllViews()
            // With NONE the swap is instant: the container ends up with newView as its only child.
            content.addView(newView)
        } else {
            when (animateIn) {
                AnimationDirection.NONE -> {
                    // Remove the current view and then add the new view
                    content.removeAllViews()
                    content.addView(newView)
                }
                // The new page is added after the current one, so it draws on top while both move
                // left. With width 1080 at value 0.5 the offset is 540, the current page sits at
                // -540 and the new one at 540. At 1 they reach -1080 and 0.
                AnimationDirection.FORWARDS -> {
                    // Add the view on top of existing views
                    content.addView(newView)
                    animator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = animDuration
                        interpolator = FastOutSlowInInterpolator()
                        // Width is read on every frame, so the offsets follow the container's
                        // width at that moment.
                        addUpdateListener { valueAnimator ->
                            val offset = content.width * (valueAnimator.animatedValue as Float)
                            currentView.translationX = -offset
                            newView.translationX = content.width - offset
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            // Only this end callback clears the old page and the animator. Cancel
                            // does nothing, so a slide is finished through end(), as the first
                            // branch does.
                            override fun onAnimationEnd(animation: Animator?) {
                                animator = null
                                content.removeView(currentView)
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }
                        })
                        start()
                    }
                }
                AnimationDirection.BACKWARDS -> {
                    // Add the view on top of existing views
                    content.addView(newView)
                    // This mirrors FORWARDS. With width 1080 at 0.5, the current view is at 540
                    // and the new one at -540, so the new page enters from the left.
                    animator = ValueAnimator.ofFloat(0f, 1f).apply {
                        // Same timing and easing as the forward slide, so both directions feel
                        // alike.
                        duration = animDuration
                        interpolator = FastOutSlowInInterpolator()
                        addUpdateListener { valueAnimator ->
                            val offset = content.width * (valueAnimator.animatedValue as Float)
                            currentView.translationX = offset
                            newView.translationX = -(content.width - offset)
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            // Removes the page that slid out to the right and marks that no slide
                            // is running.
                            override fun onAnimationEnd(animation: Animator?) {
                                animator = null
                                content.removeView(currentView)
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }
                        })
                        start()
                    }
                }
            }
        }
    }

    /**
     * Inflates the page for one question with surveyContent as layout parent but without attaching
     * it, since performTransition adds it. An existing answer is restored into the controls, and
     * tapping Next wraps the input in the matching Answer type.
     */
    private fun createQuestionView(
        question: Question,
        currentAnswer: Answer?
    ): View {
        // Every question type reports its answer through this one callback, so submitting always
        // goes through viewModel.submitAnswer.
        val onAnswer: (Answer) -> Unit = { answer -> viewModel.submitAnswer(answer) }
        // A question with no type throws rather than showing an empty page.
        return when (question.type ?: throwUnknownQuestion()) {
            // The page block is labelled page so the text watcher, whose own this is the watcher,
            // can still reach the page's Next button.
            QuestionType.FREE_TEXT -> layoutInflater.inflate(R.layout.content_survey_question_free_text, surveyContent, false).apply page@{
                // Question
                surveyQuestionFreeTextText.text = question.text

                // Answer
                surveyQuestionFreeTextInput.apply {
                    // The watcher is added before any saved text is set, so restoring an answer
                    // also runs it and enables the button.
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Each text change enables Next only when the field is non-empty.
                            // Clearing the text, for example from "a" back to "", disables it.
                            this@page.surveyQuestionFreeTextNextButton.isEnabled = !s.isNullOrEmpty()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })

                    // Set current answer
                    (currentAnswer as? Answer.FreeTextAnswer)?.let {
                        // A saved answer of another type is ignored and the field stays empty.
                        surveyQuestionFreeTextInput.setText(it.text)
                    }
                }

                // Buttons
                if (question.required) {
                    surveyQuestionFreeTextNextButton.setText(R.string.survey_question_button_submit)
                }
                // The keyboard is closed before the answer is sent, so it does not stay over the
                // next page.
                surveyQuestionFreeTextNextButton.setOnClickListener {
                    // Hide keyboard
                    surveyQuestionFreeTextInput.closeKeyboard()
                    // The field's raw text is sent as it stands, with no trimming.
                    onAnswer(Answer.FreeTextAnswer(surveyQuestionFreeTextInput.text.toString(), question.id))
                }

                // Open keyboard
                surveyQuestionFreeTextInput.setOnTouchListener { v, _ ->
                    if (!v.hasFocus()) {
                        v.requestFocus()
                    }
                    false
                }
                // The field is focused as if touched, through a 200 ms delay on the main handler
                // and then a post on the field's own queue. The keyboard can then open on its own.
                Handler().postDelayed({
                    // Open keyboard
                    surveyQuestionFreeTextInput.post {
                        surveyQuestionFreeTextInput.requestFocusFromTouch()
                    }
                }, 200)
            }
            // The listener is set before the saved value is applied, so restoring a value enables
            // Next whenever that changes the bar's progress.
            QuestionType.RANGE -> layoutInflater.inflate(R.layout.content_survey_question_range, surveyContent, false).apply {
                // Question
                surveyQuestionRangeText.text = question.text

                // Answer
                surveyQuestionRangeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Any movement of the bar, by the user or from code, enables Next. The button
                    // is never disabled again on this page.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        surveyQuestionRangeNextButton.isEnabled = true
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
                // Starts at the saved range value, or at 5 when there is no range answer.
                surveyQuestionRangeSeekBar.progress = (currentAnswer as? Answer.RangeAnswer)?.value ?: 5

                // Button
                if (question.required) {
                    surveyQuestionRangeNextButton.setText(R.string.survey_question_button_submit)
                }
                surveyQuestionRangeNextButton.setOnClickListener {
                    onAnswer(Answer.RangeAnswer(surveyQuestionRangeSeekBar.progress, question.id))
                }
                // Hides any keyboard left open by an earlier free-text page. The two choice pages
                // do the same.
                surveyContent.closeKeyboard()
            }
            // Each option gets its own check box with the Option kept in its tag. On submit the
            // checked boxes are mapped back to Options through those tags.
            QuestionType.MULTIPLE_SELECT -> layoutInflater.inflate(R.layout.content_survey_question_multiple_select, surveyContent, false).apply {
                // Question
                surveyQuestionMultipleSelectText.text = question.text

                // Set current answer
                val selection = (currentAnswer as? Answer.MultipleSelectAnswer)?.choices ?: emptyList()

                // Add choices
                question.options.forEach { option ->
                    (layoutInflater.inflate(R.layout.content_survey_question_multiple_select_check_box, surveyQuestionMultipleSelectCheckBoxLayout, false) as CheckBox).apply {
                        // Shows the option's label, and keeps the Option itself in the tag for the
                        // submit handler to read back.
                        text = option.label
                        tag = option
                        // Restores a box as checked when the saved choices contain an equal
                        // Option.
                        isChecked = selection.contains(option)
                    }.let { surveyQuestionMultipleSelectCheckBoxLayout.addView(it) }
                }

                // Submit button
                val updateSubmitState = {
                    surveyQuestionMultipleSelectNextButton.isEnabled = surveyQuestionMultipleSelectCheckBoxLayout.children
                        .filterIsInstance<CheckBox>()
                        .any { it.isChecked }
                }
                // The listener is attached only after the saved checks are applied, so restoring
                // does not fire it. The direct call below sets the first state instead.
                val listener = CompoundButton.OnCheckedChangeListener { _, _ -> updateSubmitState() }
                // With no saved choices Next starts disabled, and it stays enabled only while at
                // least one box is checked.
                updateSubmitState()

                // Configure checkboxes
                surveyQuestionMultipleSelectCheckBoxLayout.childViews().forEach {
                    (it as CheckBox).setOnCheckedChangeListener(listener)
                }

                // Button
                if (question.required) {
                    surveyQuestionMultipleSelectNextButton.setText(R.string.survey_question_button_submit)
                }
                // Sends the checked Options in the order their boxes appear on screen.
                surveyQuestionMultipleSelectNextButton.setOnClickListener {
                    val selected = surveyQuestionMultipleSelectCheckBoxLayout.children.filterIsInstance<CheckBox>()
                        .filter { it.isChecked }
                        .map { it.tag }
                        .filterIsInstance<Option>()
                        .toList()
                    onAnswer(Answer.MultipleSelectAnswer(selected, question.id))
                }
                surveyContent.closeKeyboard()
            }
            // Yes/no questions share the multiple choice layout. Their options are shown as radio
            // buttons in one group, so only one can be picked.
            QuestionType.MULTIPLE_CHOICE, QuestionType.YES_NO -> layoutInflater.inflate(R.layout.content_survey_question_multiple_choice, surveyContent, false).apply {
                // Question
                surveyQuestionMultipleChoiceText.text = question.text

                // Add choices
                question.options.forEach { option ->
                    (layoutInflater.inflate(R.layout.content_survey_question_multiple_choice_radio_button, surveyQuestionMultipleChoiceRadioGroup, false) as RadioButton).apply {
                        // Shows the option's label on its radio button.
                        text = option.label
                        // The Option kept in the tag is what the restore lookup and the submit
                        // handler match on.
                        tag = option
                    }.let { surveyQuestionMultipleChoiceRadioGroup.addView(it) }
                }

                // Submit button
                surveyQuestionMultipleChoiceRadioGroup.setOnCheckedChangeListener { _, buttonId ->
                    surveyQuestionMultipleChoiceNextButton.isEnabled = buttonId != View.NO_ID
                }

                // Set current answer
                if (currentAnswer != null) {
                    // A saved answer that is not a MultipleChoiceAnswer throws rather than showing
                    // a wrong selection.
                    val selection = (currentAnswer as? Answer.MultipleChoiceAnswer)?.choice
                        ?: error("Cannot inflate question view with invalid answer $currentAnswer")
                    // Finds the button whose tag equals the saved choice. When none matches, NO_ID
                    // is used, which leaves the group with nothing checked.
                    val buttonId = surveyQuestionMultipleChoiceRadioGroup.children
                        .firstOrNull { it.tag == selection }
                        ?.id ?: View.NO_ID
                    // The group's checked listener is already set, so this call also enables Next
                    // when a saved choice is found.
                    surveyQuestionMultipleChoiceRadioGroup.check(buttonId)
                }

                // Button
                if (question.required) {
                    surveyQuestionMultipleChoiceNextButton.setText(R.string.survey_question_button_submit)
                }
                // Does nothing unless a button is checked, because the lookup with no checked id
                // returns no view.
                surveyQuestionMultipleChoiceNextButton.setOnClickListener {
                    // The tag is cast straight to Option, which holds because every radio button
                    // in the group got its Option tag above.
                    surveyQuestionMultipleChoiceRadioGroup.findViewById<RadioButton>(surveyQuestionMultipleChoiceRadioGroup.checkedRadioButtonId)?.let {
                        onAnswer(Answer.MultipleChoiceAnswer(it.tag as Option, question.id))
                    }
                }
                surveyContent.closeKeyboard()
            }
        }
    }

    /**
     * Order matters here: the saved state is handed to the view model before observeState starts
     * observing and calls loadSurvey.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)

        // Configure Toolbar
        basicToolbar.setNavigationOnClickListener {
            viewModel.goToPrevious()
        }

        // Configure progress
        basicProgressBarLayout.visibility = View.VISIBLE
        // Multiplies the progress drawable by the accent color to tint the bar.
        basicProgress.progressDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorHomeAccent),
            PorterDuff.Mode.MULTIPLY
        )

        // Restore saved state from instance state
        savedInstanceState?.get(KEY_VIEW_MODEL_STATE)?.let {
            (it as? SurveyState)?.let {
                // Only a value that is a SurveyState is restored. Any other value under the key is
                // ignored.
                viewModel.setState(it)
            }
        }

        // Begin observing state
        (intent?.extras?.get(EXTRA_SURVEY_ID_STRING) as? String)?.let { surveyId ->
            observeState(surveyId)
        }
            ?: run {
                // Without a valid survey id nothing is observed or loaded, and the screen closes.
                logError("${this::class.java.simpleName} started with invalid or missing extra $EXTRA_SURVEY_ID_STRING")
                finish()
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the view model's savedState as a Parcelable, which onCreate reads back under the
        // same key.
        outState.putParcelable(KEY_VIEW_MODEL_STATE, viewModel.savedState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Back does not call the default behaviour. Like the toolbar's navigation button, it asks the
     * view model to step back, and leaving is confirmed through exitEvent.
     */
    override fun onBackPressed() {
        viewModel.goToPrevious()
    }

    /**
     * Returning Nothing lets this call sit on the right of an elvis operator where a QuestionType
     * is expected.
     */
    private fun throwUnknownQuestion(): Nothing = error("Survey with unknown question type")
}
