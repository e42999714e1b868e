package kotlinx.android.synthetic.main.content_survey_question_free_text.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout content_survey_question_free_text that the code reaches by id (stands in for the synthetic-properties plugin).

val View.surveyQuestionFreeTextText: TextView
    get() = findViewById(R.id.surveyQuestionFreeTextText)

val View.surveyQuestionFreeTextInput: EditText
    get() = findViewById(R.id.surveyQuestionFreeTextInput)

val View.surveyQuestionFreeTextNextButton: Button
    get() = findViewById(R.id.surveyQuestionFreeTextNextButton)
