package kotlinx.android.synthetic.main.content_survey_intro.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout content_survey_intro that the code reaches by id (stands in for the synthetic-properties plugin).

val View.surveyIntroAppLogo: ImageView
    get() = findViewById(R.id.surveyIntroAppLogo)

val View.surveyIntroImage: ImageView
    get() = findViewById(R.id.surveyIntroImage)

val View.surveyIntroDescription: TextView
    get() = findViewById(R.id.surveyIntroDescription)

val View.surveyStartButton: Button
    get() = findViewById(R.id.surveyStartButton)
