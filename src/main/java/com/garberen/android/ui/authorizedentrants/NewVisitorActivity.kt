package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import com.garberen.android.AppFlags
import com.garberen.android.api.ApiRequest
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

/**
 * Invites a guest by name, so that the front desk expects them. The guest then shows on the home
 * screen's guests card.
 */
class NewVisitorActivity : BaseActivity() {

    override val screenName: String = "New Visitor"

    private lateinit var progressView: LoadingOverlay
    private var submitMenuItem: MenuItem? = null

    private val visitorName: String
        get() = findViewById<EditText>(R.id.newVisitorNameInput).text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_visitor)
        setSupportActionBar(findViewById<Toolbar>(R.id.basicToolbar))

        progressView = LoadingOverlay(this)
        findViewById<EditText>(R.id.newVisitorNameInput).doAfterTextChanged { submitMenuItem?.isEnabled = visitorName.isNotEmpty() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new_message, menu)
        submitMenuItem = menu.findItem(R.id.action_submit).apply { isEnabled = visitorName.isNotEmpty() }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> finish()
            R.id.action_submit -> if (visitorName.isNotEmpty()) submit()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submit() {
        progressView.show()
        submitMenuItem?.isEnabled = false
        CreateEntrantRequest(visitorName, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                AppFlags.setHasAddedVisitor(true)
                toast(R.string.new_visitor_added)
                finish()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                submitMenuItem?.isEnabled = true
                findViewById<EditText>(R.id.newVisitorNameInput).showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, NewVisitorActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
