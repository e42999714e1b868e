/*
 * Loads the resident's notification settings once when the screen is created, then adds one switch
 * per entry of the returned notification_settings array to the list container. Toggling a switch
 * sends a save request for that key alone. When a save fails, the switch is flipped back with its
 * listener detached, so the revert does not send another save, and the error appears in a
 * snackbar.
 */
package com.garberen.android.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.garberen.android.api.ApiRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

/**
 * Which push notifications the resident gets: a switch per kind, as the account holds them. Each
 * change is saved at once; if saving fails, the switch goes back.
 */
class NotificationSettingsActivity : BaseActivity() {

    override val screenName: String = "Notification Settings"

    /**
     * Looked up by id on every read instead of cached, so it must not be read before
     * setContentView has run.
     */
    private val list: LinearLayout
        get() = findViewById(R.id.notificationSettingsList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { finish() }

        NotificationSettingsRequest(object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                findViewById<ProgressBar>(R.id.notificationSettingsProgress).visibility = View.GONE
                showSettings(jsonResult)
            }

            // The spinner is hidden on both outcomes, so a failed load leaves an empty list under
            // the snackbar.
            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                findViewById<ProgressBar>(R.id.notificationSettingsProgress).visibility = View.GONE
                list.showSnackbar(message)
            }
        }).execute()
    }

    private fun showSettings(json: JSONObject) {
        // Cleared first so a second call replaces the switches instead of appending duplicates.
        list.removeAllViews()
        // A response without the array leaves the list empty with no message.
        val settings = json.optJSONArray("notification_settings") ?: return
        for (i in 0 until settings.length()) {
            val setting = settings.getJSONObject(i)
            // getString throws JSONException when an entry has no key, which stops the loop; name
            // falls back to the key and enabled to false.
            val key = setting.getString("key")
            list.addView(SwitchCompat(this).apply {
                tag = key
                text = setting.optString("name", key)
                isChecked = setting.optBoolean("enabled")
                // 48dp turned into pixels, e.g. 96 px at a density of 2.0.
                minHeight = (48 * resources.displayMetrics.density).toInt()
                // Attached after isChecked is set, so filling in the initial state does not
                // trigger a save.
                setOnCheckedChangeListener { _, checked -> save(this, key, checked) }
            })
        }
    }

    private fun save(switch: SwitchCompat, key: String, enabled: Boolean) {
        SaveNotificationSettingRequest(key, enabled, object : ApiRequest.RequestCallback {
            // Nothing to do: the switch already shows the saved state.
            override fun onSuccess(jsonResult: JSONObject) {
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                // Listener detached while reverting so the programmatic change does not call save
                // again; it is then reattached for the same key.
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = !enabled
                switch.setOnCheckedChangeListener { _, checked -> save(switch, key, checked) }
                list.showSnackbar(message)
            }
        }).execute()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, NotificationSettingsActivity::class.java)
    }
}
