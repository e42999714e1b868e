package com.garberen.android.ui.authorizedentrants

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import com.garberen.android.AppFlags
import com.garberen.android.api.ApiRequest
import com.garberen.android.model.AuthorizedEntrant
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Lets someone in without the resident there (a dog walker, a cleaner): a name, a company, the
 * days they may come and, if the resident picks one, the last day. The entrant then shows on the
 * home screen's authorized-entrants card.
 */
class NewAuthorizedEntrantActivity : BaseActivity() {

    override val screenName: String = "New Authorized Entrant"

    private lateinit var progressView: LoadingOverlay
    private var submitMenuItem: MenuItem? = null
    private var expiresAt: Calendar? = null

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private val canSubmit: Boolean
        get() = text(R.id.newEntrantNameInput).isNotEmpty() && text(R.id.newEntrantCompanyInput).isNotEmpty() &&
                text(R.id.newEntrantEntryDatesInput).isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_authorized_entrant)
        setSupportActionBar(findViewById<Toolbar>(R.id.basicToolbar))

        progressView = LoadingOverlay(this)
        for (id in intArrayOf(R.id.newEntrantNameInput, R.id.newEntrantCompanyInput, R.id.newEntrantEntryDatesInput)) {
            findViewById<EditText>(id).doAfterTextChanged { submitMenuItem?.isEnabled = canSubmit }
        }
        findViewById<TextView>(R.id.newEntrantExpiresText).setOnClickListener { pickExpiryDate() }
    }

    private fun pickExpiryDate() {
        val initial = expiresAt ?: Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            expiresAt = Calendar.getInstance().apply { set(year, month, day) }
            findViewById<TextView>(R.id.newEntrantExpiresText).text = DISPLAY_FORMAT.format(expiresAt!!.time)
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)).apply {
            datePicker.minDate = System.currentTimeMillis()
        }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new_message, menu)
        submitMenuItem = menu.findItem(R.id.action_submit).apply { isEnabled = canSubmit }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> finish()
            R.id.action_submit -> if (canSubmit) submit()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submit() {
        progressView.show()
        submitMenuItem?.isEnabled = false
        val entrant = AuthorizedEntrant(text(R.id.newEntrantNameInput), text(R.id.newEntrantCompanyInput),
                text(R.id.newEntrantEntryDatesInput), expiresAt, true)
        val expiresOn = expiresAt?.let { SERVER_FORMAT.format(it.time) }
        CreateEntrantRequest(entrant, expiresOn, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                AppFlags.setHasAddedAuthorizedEntrant(true)
                toast(R.string.new_entrant_added)
                finish()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                submitMenuItem?.isEnabled = true
                findViewById<EditText>(R.id.newEntrantNameInput).showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        private val SERVER_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        private val DISPLAY_FORMAT = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

        fun createIntent(context: Context): Intent = Intent(context, NewAuthorizedEntrantActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
