/*
 * Shows one message thread as a scrolling list of messages with a reply field. The thread is
 * either fetched from the server by ID or bound directly from a thread object passed in the
 * launching intent. onCreate chooses the path from the intent extras, and loadMessageThread
 * fetches the thread and hands it to bindMessageThread, which fills the adapter, toolbar title and
 * reply controls and wires the send listeners. Those listeners call sendMessage, which starts a
 * new conversation when the thread has no ID and otherwise appends a reply. All list state lives
 * in messageAdapter, whose item count scrollToBottom reads.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.api.ApiCallback
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.community.CommunityPostReplyRequest
import com.garberen.android.api.maintenance.MaintenanceRequestReply
import com.garberen.android.api.messages.MessageReplyRequest
import com.garberen.android.api.messages.MessageThreadRequest
import com.garberen.android.api.messages.ReadReceiptRequest
import com.garberen.android.model.Message
import com.garberen.android.model.MessageThread
import com.garberen.android.model.messagable.CommunityPost
import com.garberen.android.model.messagable.MaintenanceRequestMessagable
import com.garberen.android.ui.messages.adapter.MessageAdapter
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

class MessageThreadActivity : BaseActivity() {
    override val screenName: String
        get() = "Message Thread"

    /**
     * Created with the activity, so it exists before any bind or scroll; it is the only place the
     * displayed messages are kept.
     */
    private val messageAdapter = MessageAdapter()

    companion object {
        // onCreate reads these extras back by the same keys: "messageThread" as a Serializable
        // thread and "messageId" as a string.
        fun newIntent(context: Context, messageThread: MessageThread) =
                Intent(context, MessageThreadActivity::class.java).putExtra("messageThread", messageThread)
        fun createMessageIdIntent(context: Context, messageId: String) =
                Intent(context, MessageThreadActivity::class.java).putExtra("messageId", messageId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_thread)

        // The listener we add to handle presses on the up button in the action bar.
        findViewById<Toolbar>(ResourceIds.basicToolbar)
                .setTitle(R.string.title_activity_message_thread_new_message)
        // Routes the toolbar's up arrow through onBackPressed, so it behaves the same as the
        // system back action.
        findViewById<androidx.appcompat.widget.Toolbar>(ResourceIds.basicToolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(ResourceIds.messagesRecycler).apply {
            adapter = messageAdapter

            // Only the new and old bottom edges are compared. For example, when bottom drops from
            // 1800 to 1100 the list got shorter and scrolls to the last message. The scroll is
            // posted 100 ms later instead of running inside the layout callback.
            addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                // If the layout shrank (i.e. the keyboard opened), scroll to the last message.
                if (bottom < oldBottom) {
                    findViewById<RecyclerView>(ResourceIds.messagesRecycler).postDelayed({
                        scrollToBottom()
                    }, 100)
                }
            }
        }

        // With no extras there is neither a thread nor an ID to show, so the activity logs this
        // and closes.
        if (intent == null || intent.extras == null || intent.extras!!.isEmpty) {
            Logger.log("MessageThreadActivity received no extras")
            finish()
        } else {
            // The safe cast yields null if the extra is missing or of another type, which lets the
            // when below fall through to the messageId case.
            val messageThread = intent.extras!!.getSerializable("messageThread") as? MessageThread
            val messageId = intent.extras!!.getString("messageId")

            // A thread extra takes precedence over messageId if both are present; with neither,
            // the activity closes.
            when {
                messageThread != null -> {
                    // If the thread we were given already has an ID,
                    // then we'll just load the message thread over again to get up-to-date data.
                    if (messageThread.id != null) {
                        loadMessageThread(messageThread.id!!)
                    } else {
                        // Probably creating a new message, not an existing one.
                        bindMessageThread(messageThread)
                    }
                }

                messageId != null -> loadMessageThread(messageId)
                else -> finish()
            }
        }
    }

    /**
     * Fetches the thread and binds it. On failure it shows an indefinite snackbar whose retry
     * action re-executes the same request object. On success, an unread thread is marked read, and
     * only after that receipt call completes is the user's unread count lowered by one.
     */
    private fun loadMessageThread(id: String) {
        val request = MessageThreadRequest(id, object : ApiRequest.Callback {
            override fun onError(status: Int?, reason: String?, request: ApiRequest, json: JSONObject?) {
                val snackbar = Snackbar.make(
                        findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout),
                        R.string.error_getting_message_thread,
                        Snackbar.LENGTH_INDEFINITE).setAction(
                        R.string.retry) { request.execute() }
                snackbar.setActionTextColor(ContextCompat.getColor(this@MessageThreadActivity, android.R.color.white))
                snackbar.show()
            }

            override fun onSuccess(jsonResult: JSONObject) {
                // The response wraps the thread under "message_thread"; the same key is read after
                // the new-conversation replies in sendMessage.
                val messageThreadJson = jsonResult.getJSONObject("message_thread")
                val messageThread = MessageThread(messageThreadJson)
                bindMessageThread(messageThread)

                if (!messageThread.isRead) {
                    // Mark unread as read
                    ReadReceiptRequest.markRead(messageThread.id!!) {
                        val currentUser = Application.getInstance().currentUser
                        currentUser.unreadMessageCount = currentUser.unreadMessageCount - 1
                    }
                }
            }
        })
        request.showProgress()
        request.execute()
    }

    private fun getReplyText() = findViewById<EditText>(ResourceIds.replyEditText).text.toString()
    private fun clearReplyField() = findViewById<EditText>(ResourceIds.replyEditText).setText("")
    /**
     * With an empty adapter lastPosition is -1, so the method returns without scrolling.
     */
    private fun scrollToBottom() {
        val lastPosition = messageAdapter.itemCount - 1
        if (lastPosition < 0) {
            return
        }
        findViewById<RecyclerView>(ResourceIds.messagesRecycler).smoothScrollToPosition(lastPosition)
    }

    private fun sendMessage(messageThread: MessageThread, message: String) {
        // Hide soft keyboard
        currentFocus?.let {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }

        // A thread without an ID does not exist on the server yet, so the first message is sent as
        // a reply to its messagable. The returned thread is rebound, which gives the listeners a
        // thread with an ID, so later sends take the MessageReplyRequest branch.
        if (messageThread.id == null) {
            when (messageThread.messagableType) {
                "CommunityPost" -> {
                    // The cast relies on messagable matching messagableType; a mismatch throws
                    // ClassCastException.
                    val communityPost = messageThread.messagable as CommunityPost
                    CommunityPostReplyRequest(
                            communityPost,
                            message,
                            object : ApiCallback(findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout)) {
                                override fun onSuccess(jsonResult: JSONObject) {
                                    AppFlags.setCommunityPostsChanged(true)

                                    val messageThreadJson = jsonResult.getJSONObject("message_thread")
                                    bindMessageThread(MessageThread(messageThreadJson))
                                }
                            }
                    ).execute()
                }

                "MaintenanceRequest" -> {
                    val maintenanceRequest = messageThread.messagable as MaintenanceRequestMessagable
                    MaintenanceRequestReply(
                            maintenanceRequest.messagableId,
                            message,
                            object : ApiCallback(findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout)) {
                                override fun onSuccess(jsonResult: JSONObject) {
                                    val messageThreadJson = jsonResult.getJSONObject("message_thread")
                                    bindMessageThread(MessageThread(messageThreadJson))
                                }
                            }
                    ).execute()
                }

                else -> Logger.log("Unknown messagable type ${messageThread.messagableType ?: "null"}", "error")
            }
        } else {
            // For an existing thread the response holds just the new message under "message", so
            // it is appended rather than rebinding the whole thread.
            val replyRequest = MessageReplyRequest(messageThread, message, object : ApiCallback(findViewById<CoordinatorLayout>(ResourceIds.coordinatorLayout)) {
                override fun onSuccess(jsonResult: JSONObject) {
                    AppFlags.setMessagesChanged(true)

                    val messageJson = jsonResult.getJSONObject("message")
                    messageAdapter.addMessage(Message(messageJson))
                    scrollToBottom()
                }
            })
            replyRequest.execute()
        }
    }

    /**
     * Can run more than once: once when the screen loads and again after a new conversation is
     * created. Each run replaces the adapter contents and re-sets the listeners, so they capture
     * the latest thread.
     */
    private fun bindMessageThread(messageThread: MessageThread) {
        val isReply = messageThread.id != null

        // Populate recycler with messages.
        messageAdapter.setMessages(messageThread.messages, messageThread.messagable)

        // Update the title.
        findViewById<Toolbar>(ResourceIds.basicToolbar).title = messageThread.subject ?: getString(
                R.string.title_activity_message_thread_new_message)

        // Show or hide the reply field, as well as the explanation why it is hidden
        if (messageThread.canReply
                && Application.getInstance().currentUser.hasFeature("two_way_messaging")) {
            findViewById<EditText>(ResourceIds.replyEditText).visibility = View.VISIBLE
            findViewById<Button>(ResourceIds.sendButton).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.cannotReplyText).visibility = View.GONE
        } else {
            findViewById<EditText>(ResourceIds.replyEditText).visibility = View.GONE
            findViewById<Button>(ResourceIds.sendButton).visibility = View.GONE
            findViewById<TextView>(ResourceIds.cannotReplyText).visibility = View.VISIBLE
        }

        // Set up the input field
        if (messageThread.canReply) {
            // A thread with an ID gets no hint; a new conversation gets the start-conversation
            // hint.
            if (isReply) {
                findViewById<EditText>(ResourceIds.replyEditText).hint = ""
            } else {
                findViewById<EditText>(ResourceIds.replyEditText).setHint(R.string.hint_start_conversation_directly)
            }

            // Sends only for a non-null key event with ACTION_DOWN and non-empty text. It returns
            // true only when a message was sent; otherwise it returns false and the editor's
            // default handling applies.
            findViewById<EditText>(ResourceIds.replyEditText).setOnEditorActionListener { _, _, keyEvent ->
                if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    val replyText = getReplyText()
                    if (!TextUtils.isEmpty(replyText)) {
                        sendMessage(messageThread, replyText)
                        clearReplyField()
                        return@setOnEditorActionListener true
                    }
                }
                false
            }

            // Applies the same empty-text check as the editor action, so pressing send with an
            // empty field does nothing.
            findViewById<Button>(ResourceIds.sendButton).setOnClickListener {
                val replyText = getReplyText()
                if (!TextUtils.isEmpty(replyText)) {
                    sendMessage(messageThread, replyText)
                    clearReplyField()
                }
            }
        }
        // Runs after setMessages, so the last position reflects the newly bound message count.
        scrollToBottom()
    }
}
