package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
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
 * Asks management to fix something in the unit. Once sent, the request shows on the home
 * screen's maintenance card.
 */
class MaintenanceRequestActivity : BaseActivity() {

    override val screenName: String = "Maintenance Request"

    private lateinit var progressView: LoadingOverlay
    private var submitMenuItem: MenuItem? = null

    private val summary: String
        get() = findViewById<EditText>(R.id.maintenanceRequestSummaryInput).text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance_request)
        setSupportActionBar(findViewById<Toolbar>(R.id.basicToolbar))

        progressView = LoadingOverlay(this)
        findViewById<EditText>(R.id.maintenanceRequestSummaryInput).doAfterTextChanged { submitMenuItem?.isEnabled = summary.isNotEmpty() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_new_message, menu)
        submitMenuItem = menu.findItem(R.id.action_submit).apply { isEnabled = summary.isNotEmpty() }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cancel -> finish()
            R.id.action_submit -> if (summary.isNotEmpty()) submit()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submit() {
        progressView.show()
        submitMenuItem?.isEnabled = false
        val residentRequired = findViewById<CheckBox>(R.id.maintenanceRequestResidentRequired).isChecked
        CreateMaintenanceRequestRequest(summary, residentRequired, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                AppFlags.setHasSubmittedMaintenanceRequest(true)
                toast(R.string.maintenance_request_submitted)
                finish()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                submitMenuItem?.isEnabled = true
                findViewById<EditText>(R.id.maintenanceRequestSummaryInput).showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MaintenanceRequestActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
