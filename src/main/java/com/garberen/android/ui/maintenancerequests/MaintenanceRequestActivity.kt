/*
 * A form screen that sends a maintenance request built from the summary text and the
 * resident-required check box. The base form activity supplies the content view, the send helper
 * and the submit gate. This screen only says when submitting is allowed and how to build the
 * request. Once the request is sent, it records that a request was made, shows a toast and closes.
 */
package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.garberen.android.AppFlags
import com.garberen.android.util.SubmitFormActivity
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R

/**
 * Asks management to fix something in the unit. Once sent, the request shows on the home
 * screen's maintenance card.
 */
class MaintenanceRequestActivity : SubmitFormActivity() {

    override val screenName: String = "Maintenance Request"

    /**
     * A getter, so it is worked out again on each read and follows the summary field as it is
     * typed.
     */
    override val canSubmit: Boolean
        get() = text(R.id.maintenanceRequestSummaryInput).isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFormContentView(R.layout.activity_maintenance_request, R.id.maintenanceRequestSummaryInput)
    }

    override fun submit() {
        val residentRequired = findViewById<CheckBox>(R.id.maintenanceRequestResidentRequired).isChecked
        send(R.id.maintenanceRequestSummaryInput, onSent = {
            AppFlags.setHasSubmittedMaintenanceRequest(true)
            toast(R.string.maintenance_request_submitted)
            finish()
        }) { CreateMaintenanceRequestRequest(text(R.id.maintenanceRequestSummaryInput), residentRequired, it) }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MaintenanceRequestActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
