/*
 * Lets the user write a new message thread with a subject and body, or, when started with a lease
 * renewal offer id, a body-only message tied to that offer, and sends it through the messages API.
 * onCreate reads the extras set by newIntentWithSubject, pre-fills the subject and hides the
 * subject fields in offer mode. One TextWatcher on both inputs keeps the submit menu item enabled
 * only while canSubmit holds. submitMessage disables that item and shows the overlay while the
 * request runs. On success it marks messages changed, clears a cache entry and opens the next
 * screen; on failure it shows a snackbar and enables the item again.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.garberen.android.AppFlags
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.messages.MessageApi
import com.garberen.android.api.messages.MessageThreadsApi
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.errorMessage
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.activity_new_message.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewMessageActivity : BaseActivity() {
    companion object {
        private const val EXTRA_MESSAGE_SUBJECT = "extras.message_subject"
        private const val EXTRA_LEASE_RENEWAL_OFFER_ID = "EXTRA_LEASE_RENEWAL_OFFER_ID"

        fun newIntent(context: Context) = Intent(context, NewMessageActivity::class.java)

        /**
         * A null subject or offer id is still put as an extra; onCreate treats null and empty
         * alike, as absent.
         */
        fun newIntentWithSubject(context: Context, subject: String? = null, leaseRenewalOfferId: String? = null): Intent {
            return newIntent(context)
                .putExtra(EXTRA_MESSAGE_SUBJECT, subject)
                .putExtra(EXTRA_LEASE_RENEWAL_OFFER_ID, leaseRenewalOfferId)
        }
    }

    /**
     * Created in onCreate and shown or hidden only by submitMessage.
     */
    private lateinit var progressView: LoadingOverlay

    /**
     * Null until onCreateOptionsMenu runs, so every update goes through ?. and is skipped before
     * the menu exists.
     */
    private var submitMenuItem: MenuItem? = null
    /**
     * Read once from the intent; a non-empty value switches the whole screen into offer mode.
     */
    private var leaseRenewalOfferId: String? = null
    /**
     * Created on first use, which is the first submit.
     */
    private val service: MessageThreadsApi by lazy { MessageThreadsApi.create() }

    private val screenTitle = "Create Mgr Message"

    override val screenName: String get() {
        return screenTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_message)
        setSupportActionBar(findViewById(R.id.basicToolbar))

        // For example, a subject "Parking" fills the subject field and puts the cursor in the
        // body, while a null or "" subject leaves both fields alone.
        val messageSubject = intent.extras?.getString(EXTRA_MESSAGE_SUBJECT, null)
        if (!messageSubject.isNullOrEmpty()) {
            newMessageSubjectInput.setText(messageSubject)
            newMessageBodyInput.requestFocus()
        }

        leaseRenewalOfferId = intent.extras?.getString(EXTRA_LEASE_RENEWAL_OFFER_ID, null)

        progressView = LoadingOverlay(this)
        progressView.setGravity(Gravity.BOTTOM)

        // In offer mode the typed subject is never sent, so its fields are hidden.
        if (hasLeaseRenewalOffer()) {
            newMessageSubjectLabel.visibility = View.GONE
            newMessageSubjectInput.visibility = View.GONE
        }

        setupTextWatchers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new_message, menu)
        submitMenuItem = menu.findItem(R.id.action_submit)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> {
                finish()
            }
            R.id.action_submit -> {
                // The view is kept in a local because currentFocus can change, and the same view
                // is needed for clearFocus and for its window token.
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    currentFocus.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                submitMessage()
            }
        }
        // Both menu actions fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    private val body: String
        get() = newMessageBodyInput.text.toString()

    private val subject: String
        get() = newMessageSubjectInput.text.toString()

    /**
     * Example: offer mode with subject "" and body "Hi" gives true; normal mode with the same
     * input gives false, and either mode with an empty body gives false.
     */
    private val canSubmit: Boolean
        get() {
            return (hasLeaseRenewalOffer() || subject.isNotEmpty()) && body.isNotEmpty()
        }

    private fun hasLeaseRenewalOffer(): Boolean {
        return !leaseRenewalOfferId.isNullOrEmpty()
    }

    private fun setupTextWatchers() {
        val textWatcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs after every edit in either field, so the item follows the current text.
                submitMenuItem?.isEnabled = canSubmit
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        newMessageSubjectInput.addTextChangedListener(textWatcher)
        newMessageBodyInput.addTextChangedListener(textWatcher)
    }

    private fun submitMessage() {
        progressView.show()
        // Disabled so a second submit cannot start while this request is pending.
        submitMenuItem?.isEnabled = false

        // Offer mode sends an empty subject, the offer id and the type "LeaseRenewalOffer"; normal
        // mode sends the typed subject with both of those as null.
        val call = if (hasLeaseRenewalOffer()) {
            MessageApi.createMessageThread(service, "", body, leaseRenewalOfferId, "LeaseRenewalOffer")
        } else {
            MessageApi.createMessageThread(service, subject, body, null, null)
        }
        call.enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                newMessageSubjectInput.showSnackbar(null)
                progressView.hide()
                submitMenuItem?.isEnabled = true
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                // This local shadows the body property, so inside this method body means the
                // response, not the typed text.
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Marks messages changed and drops the cache entry named message_threads.json
                    // before leaving this screen.
                    AppFlags.setMessagesChanged(true)
                    ApiRequest.clearCache("message_threads.json")
                    // Offer mode returns to the home screen; normal mode opens the messages list.
                    // Both get the same success string.
                    val intent = if (hasLeaseRenewalOffer()) {
                        HomeScreenActivity.createIntent(this@NewMessageActivity, R.string.msg_message_submitted_successfully)
                    } else {
                        MessagesActivity.newIntent(this@NewMessageActivity, R.string.msg_message_submitted_successfully)
                    }
                    startActivity(intent)
                    // Finishing removes the form, so Back does not return to a message already
                    // sent.
                    finish()
                } else {
                    // Reached for a non-success status or a missing body.
                    val error = response.errorMessage()
                    newMessageSubjectInput.showSnackbar(error)
                }
                // Runs in both branches, so after an error the user can edit and submit again.
                progressView.hide()
                submitMenuItem?.isEnabled = true
            }
        })
    }
}
