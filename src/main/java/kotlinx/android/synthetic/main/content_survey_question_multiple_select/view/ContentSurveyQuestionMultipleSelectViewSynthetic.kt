package kotlinx.android.synthetic.main.content_survey_question_multiple_select.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout content_survey_question_multiple_select that the code reaches by id (stands in for the synthetic-properties plugin).

val View.surveyQuestionMultipleSelectText: TextView
    get() = findViewById(R.id.surveyQuestionMultipleSelectText)

val View.surveyQuestionMultipleSelectCheckBoxLayout: LinearLayout
    get() = findViewById(R.id.surveyQuestionMultipleSelectCheckBoxLayout)

val View.surveyQuestionMultipleSelectNextButton: Button
    get() = findViewById(R.id.surveyQuestionMultipleSelectNextButton)
