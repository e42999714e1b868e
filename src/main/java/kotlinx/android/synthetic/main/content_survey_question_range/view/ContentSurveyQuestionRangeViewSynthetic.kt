package kotlinx.android.synthetic.main.content_survey_question_range.view

import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout content_survey_question_range that the code reaches by id (stands in for the synthetic-properties plugin).

val View.surveyQuestionRangeText: TextView
    get() = findViewById(R.id.surveyQuestionRangeText)

val View.surveyQuestionRangeSeekBar: SeekBar
    get() = findViewById(R.id.surveyQuestionRangeSeekBar)

val View.surveyQuestionRangeNextButton: Button
    get() = findViewById(R.id.surveyQuestionRangeNextButton)
