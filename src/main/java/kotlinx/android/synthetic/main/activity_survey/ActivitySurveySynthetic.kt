package kotlinx.android.synthetic.main.activity_survey

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_survey that the code reaches by id (stands in for the synthetic-properties plugin).

val Activity.basicToolbar: Toolbar
    get() = findViewById(R.id.basicToolbar)

val Activity.basicProgress: ProgressBar
    get() = findViewById(R.id.basicProgress)

val Activity.basicProgressBarLayout: View
    get() = findViewById(R.id.basicProgressBarLayout)

val Activity.surveyContent: FrameLayout
    get() = findViewById(R.id.surveyContent)
