/*
 * Shows one message thread attached to a bulletin post, fetches it from the server when it has an
 * id, marks it read, and lets the user reply. onCreate picks the source from the intent extras:
 * either loadThread or a direct showMessageThread call. showMessageThread fills the adapter and
 * header, decides whether reply controls appear, and binds listeners that call sendMessage with
 * that thread. sendMessage picks an endpoint depending on whether the thread has an id yet. The
 * adapter and the fromConversations flag are shared by all of these, and the flag is set in
 * onCreate before any thread is shown.
 */
package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppFlags
import com.garberen.android.Application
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
import com.garberen.android.util.GlideApp
import com.garberen.android.util.Logger
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.activity_bulletin_message_thread.*
import org.json.JSONObject

class BulletinMessageThreadActivity : BaseActivity() {
    companion object Factory {
        /**
         * onCreate also accepts a "messageId" string extra in place of the thread, which this
         * builder does not set.
         */
        fun newIntent(context: Context, messageThread: MessageThread, isFromConversations: Boolean): Intent {
            return Intent(context, BulletinMessageThreadActivity::class.java)
                .putExtra("messageThread", messageThread)
                .putExtra("isFromConversations", isFromConversations)
        }
    }

    override val screenName: String = "Bulletin Message Thread"

  private val adapter = MessageAdapter()

  private var fromConversations = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bulletin_message_thread)

    basicToolbar.setNavigationOnClickListener { onBackPressed() }

    messagesRecycler.adapter = adapter
    // When the view's bottom moves up, as when the soft keyboard opens, the last message is
    // scrolled back into view. The scroll is delayed by 100 ms so it runs after the resized
    // layout.
    messagesRecycler.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, oldBottom ->
      if (bottom < oldBottom) {
        messagesRecycler.postDelayed({
          scrollToBottom()
        }, 100)
      }
    }

    val extras = intent.extras

    // A thread with an id is refetched from the server. A thread without an id has no conversation
    // yet and is shown as passed. Failing both, a bare message id is loaded. With none of these
    // the screen closes.
    if (extras != null && !extras.isEmpty) {
      val messageThread = extras.getSerializable("messageThread") as? MessageThread
      val messageId = extras.getString("messageId")
      fromConversations = extras.getBoolean("isFromConversations")
      if (messageThread != null) {
        if (messageThread.id != null) {
          loadThread(messageThread.id)
        } else {
          showMessageThread(messageThread)
        }
      } else if (messageId != null) {
        loadThread(messageId)
      } else {
        finish()
      }
    } else {
      Logger.log("BulletinMessageThreadActivity received no extras")
      finish()
    }
  }

  private fun clearReplyText() {
    replyEditText.setText("")
  }

  private fun loadThread(messageId: String) {
    val request = MessageThreadRequest(messageId, object : ApiRequest.OnErrorCallback {
      override fun onFailure(errorCode: Int?, errorDescription: String?, request: ApiRequest, response: JSONObject?) {
        // The indefinite snackbar's Retry re-executes the same request object, so it keeps its id
        // and callbacks.
        Snackbar.make(coordinator_layout, R.string.error_getting_message_thread, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry) { request.execute() }
                .setActionTextColor(ContextCompat.getColor(this@BulletinMessageThreadActivity, android.R.color.white))
                .show()
        }

        override fun onSuccess(jsonResult: JSONObject) {
          val messageThreadJson = jsonResult.getJSONObject("message_thread")
          val messageThread = MessageThread(messageThreadJson)
          showMessageThread(messageThread)

          // The read receipt is sent only for threads with unread messages. Each counter then
          // drops by exactly one per thread, however many messages were unread; for example counts
          // of 3 and 2 become 2 and 1.
          if (messageThread.hasUnreadMessages) {
            ReadReceiptRequest.markRead(messageThread.id!!) {
                // Update unread count
                val user = Application.getInstance().currentUser
                user.unreadMessageCount--
                user.unreadBulletinCount--
            }
          }
        }
      })
    // The request is prepared before it is executed.
    request.prepare()
    request.execute()
  }

  private fun getReplyText(): String {
    return replyEditText.text.toString()
  }

  private fun scrollToBottom() {
    // An empty adapter gives -1 here, so nothing is scrolled.
    val lastIndex = adapter.itemCount - 1
    if (lastIndex < 0) return
    messagesRecycler.smoothScrollToPosition(lastIndex)
  }

  private fun sendMessage(messageThread: MessageThread, message: String) {
    // The keyboard is hidden before the request starts.
    val currentFocus = currentFocus
    if (currentFocus != null) {
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }

    // With no id the reply goes to a post- or maintenance-specific endpoint that answers with a
    // whole new thread. Showing that thread rebinds the send listeners to it, so later replies
    // take the else branch below.
    if (messageThread.id == null) {
      when (messageThread.messagableType) {
        "CommunityPost" -> {
          val post = messageThread.messagable as CommunityPost
          val request = CommunityPostReplyRequest(post, message, object : ApiCallback(coordinator_layout) {
            override fun onSuccess(jsonResult: JSONObject) {
              // Only this branch sets the conversations-changed flag; the maintenance branch sets
              // no flag.
              AppFlags.setConversationsChanged(true)
              val newThreadJson = jsonResult.getJSONObject("message_thread")
              val newThread = MessageThread(newThreadJson)
              showMessageThread(newThread)
            }
          })
          request.execute()
        }
        "MaintenanceRequest" -> {
          val messagable = messageThread.messagable as MaintenanceRequestMessagable
          val request = MaintenanceRequestReply(messagable.messagableId, message, object : ApiCallback(coordinator_layout) {
            override fun onSuccess(jsonResult: JSONObject) {
              val newThreadJson = jsonResult.getJSONObject("message_thread")
              val newThread = MessageThread(newThreadJson)
              showMessageThread(newThread)
            }
          })
          request.execute()
        }
        else -> {
            Logger.log("Unknown messagable type ${messageThread.messagableType}", "error")
        }
      }
    } else {
      // An existing thread gets one new message appended rather than a full reload, and the
      // messages-changed flag is set.
      MessageReplyRequest(messageThread, message, object : ApiCallback(coordinator_layout) {
        override fun onSuccess(jsonResult: JSONObject) {
            AppFlags.setMessagesChanged(true)
            val messageJson = jsonResult.getJSONObject("message")
            val newMessage = Message(messageJson)
            adapter.addMessage(newMessage)
            scrollToBottom()
        }
      })
      .execute()
    }
  }

  private fun bindHeader(messageThread: MessageThread) {
    // Only a CommunityPost messagable can fill the header; any other type fails the cast, and the
    // header keeps its previous contents while the mismatch is logged.
    try {
      val post = messageThread.messagable as CommunityPost
      tv_bulletin_title.text = post.subject

      // The thread's own name and avatar are used when the post has no semi-anonymous values.
      val name = post.semiAnonymousName ?: messageThread.name
      val avatarUrl = post.avatarUrl ?: messageThread.avatarUrl
      tv_user_name.text = name
      footer_tv_user_name.text = name
      tv_date.text = post.formatCreatedAt()

      GlideApp.with(this).load(avatarUrl).into(header_avatar)
      GlideApp.with(this).load(avatarUrl).into(footer_iv_user_profile)
    } catch (ex: Exception) {
      Logger.log("Community post object mis-matched")
    }
  }

  private fun showMessageThread(messageThread: MessageThread) {
    adapter.setMessages(messageThread.messages, messageThread.messagable)
    bindHeader(messageThread)

    if (fromConversations) {
      basicToolbar.title = getString(R.string.title_activity_back_to_conversations)
    } else {
      basicToolbar.title = ""
    }

    val application = Application.getInstance()
    // Reply controls need both the thread's permission and the user's "two_way_messaging" feature.
    // The listeners below check only the thread's permission.
    val canReply = messageThread.canReply && application.currentUser.isFeatureEnabled("two_way_messaging")
    if (canReply) {
      // Show the reply field and send button
      replyEditText.visibility = View.VISIBLE
      sendButton.visibility = View.VISIBLE
      cannotReplyText.visibility = View.GONE
    } else {
        replyEditText.visibility = View.GONE
        sendButton.visibility = View.GONE
        cannotReplyText.visibility = View.VISIBLE
    }


    if (messageThread.canReply) {
      if (messageThread.id == null) {
          // A thread without an id gets a hint about starting the conversation; an existing thread
          // gets no hint.
          replyEditText.setHint(R.string.hint_start_conversation_directly)
      } else {
          replyEditText.hint = ""
      }

      replyEditText.setOnEditorActionListener { _, _, event ->
        var handled = false
        // Only a key-down event with non-empty text sends, so an editor action with a null event
        // is reported as not handled.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
          val message = getReplyText()
          if (!TextUtils.isEmpty(message)) {
            sendMessage(messageThread, message)
            // The field is cleared right after the request starts, before the server answers, so a
            // failed send does not restore the text.
            clearReplyText()
            handled = true
          }
        }

        handled
      }

      sendButton.setOnClickListener {
        val message = getReplyText()
        if (!TextUtils.isEmpty(message)) {
          sendMessage(messageThread, message)
          clearReplyText()
        }
      }
    }
    // The thread is scrolled to its newest message after each rebind.
    scrollToBottom()
  }
}
