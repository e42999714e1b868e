package com.garberen.android.util

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import com.garberen.android.api.ApiRequest
import com.garberen.android.ui.views.LoadingOverlay
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

/**
 * A screen that sends one form. The toolbar's submit item is enabled while [canSubmit] holds, and
 * cancel closes the screen. While a request is out, progress shows and submit is disabled; a
 * failure shows the server's message in a snackbar and lets the resident try again.
 */
abstract class SubmitFormActivity : BaseActivity() {

    private lateinit var progressView: LoadingOverlay
    private var submitMenuItem: MenuItem? = null

    protected abstract val canSubmit: Boolean

    protected abstract fun submit()

    /** Sets the layout and its toolbar; the submit item follows what is typed into [inputIds]. */
    protected fun setFormContentView(layoutResId: Int, vararg inputIds: Int) {
        setContentView(layoutResId)
        setSupportActionBar(findViewById<Toolbar>(R.id.basicToolbar))
        progressView = LoadingOverlay(this)
        for (id in inputIds) {
            findViewById<EditText>(id).doAfterTextChanged { submitMenuItem?.isEnabled = canSubmit }
        }
    }

    protected fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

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

    /**
     * Sends the request that [request] builds around the form's callback. [onSent] runs once the
     * server accepts it; a failure's message shows on [errorAnchorId]'s snackbar.
     */
    protected fun send(errorAnchorId: Int, onSent: () -> Unit, request: (ApiRequest.RequestCallback) -> ApiRequest) {
        progressView.show()
        submitMenuItem?.isEnabled = false
        request(object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                progressView.hide()
                onSent()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                progressView.hide()
                submitMenuItem?.isEnabled = true
                findViewById<View>(errorAnchorId).showSnackbar(message)
            }
        }).execute()
    }
}
