/*
 * Extension properties on Activity that fetch views of the bulletin message thread layout by id.
 * Each read runs a new findViewById over the activity's content, so the layout must be set first,
 * and the declared type must match the view's class. basicToolbar also exists in the survey
 * package, so the import decides which one applies.
 */
package kotlinx.android.synthetic.main.activity_bulletin_message_thread

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_bulletin_message_thread that its activity uses, by id.

val Activity.basicToolbar: Toolbar get() = findViewById(R.id.basicToolbar)
val Activity.messagesRecycler: RecyclerView get() = findViewById(R.id.messagesRecycler)
val Activity.replyEditText: EditText get() = findViewById(R.id.replyEditText)
val Activity.sendButton: Button get() = findViewById(R.id.sendButton)
val Activity.cannotReplyText: TextView get() = findViewById(R.id.cannotReplyText)
val Activity.coordinator_layout: CoordinatorLayout get() = findViewById(R.id.coordinator_layout)
val Activity.tv_bulletin_title: TextView get() = findViewById(R.id.tv_bulletin_title)
val Activity.tv_user_name: TextView get() = findViewById(R.id.tv_user_name)
/**
 * Footer counterpart of tv_user_name, with its own id.
 */
val Activity.footer_tv_user_name: TextView get() = findViewById(R.id.footer_tv_user_name)
val Activity.tv_date: TextView get() = findViewById(R.id.tv_date)
val Activity.header_avatar: ImageView get() = findViewById(R.id.header_avatar)
val Activity.footer_iv_user_profile: ImageView get() = findViewById(R.id.footer_iv_user_profile)
