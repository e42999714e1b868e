package kotlinx.android.synthetic.main.content_survey_question_multiple_choice.view

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout content_survey_question_multiple_choice that the code reaches by id (stands in for the synthetic-properties plugin).

val View.surveyQuestionMultipleChoiceText: TextView
    get() = findViewById(R.id.surveyQuestionMultipleChoiceText)

val View.surveyQuestionMultipleChoiceRadioGroup: RadioGroup
    get() = findViewById(R.id.surveyQuestionMultipleChoiceRadioGroup)

val View.surveyQuestionMultipleChoiceNextButton: Button
    get() = findViewById(R.id.surveyQuestionMultipleChoiceNextButton)
