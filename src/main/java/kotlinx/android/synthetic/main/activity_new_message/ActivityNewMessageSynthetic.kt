package kotlinx.android.synthetic.main.activity_new_message

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_new_message that its activity uses, by id.

val Activity.newMessageSubjectInput: EditText get() = findViewById(R.id.newMessageSubjectInput)
val Activity.newMessageSubjectLabel: TextView get() = findViewById(R.id.newMessageSubjectLabel)
val Activity.newMessageBodyInput: EditText get() = findViewById(R.id.newMessageBodyInput)
