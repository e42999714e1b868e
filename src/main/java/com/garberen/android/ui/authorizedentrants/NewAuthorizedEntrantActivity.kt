/*
 * Collects an authorized entrant's name, company, entry days and optional end date, then posts
 * them through CreateEntrantRequest. canSubmit requires all three text fields to be non-empty,
 * while the end date may stay unset. The end date is kept in expiresAt: it is shown in the device
 * locale's format and sent as yyyy-MM-dd, or as JSON null when unset. After a successful send, the
 * screen records in AppFlags that an entrant was added, shows a toast and finishes.
 */
package com.garberen.android.ui.authorizedentrants

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.garberen.android.AppFlags
import com.garberen.android.model.AuthorizedEntrant
import com.garberen.android.util.SubmitFormActivity
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Lets someone in without the resident there (a dog walker, a cleaner): a name, a company, the
 * days they may come and, if the resident picks one, the last day. The entrant then shows on the
 * home screen's authorized-entrants card.
 */
class NewAuthorizedEntrantActivity : SubmitFormActivity() {

    override val screenName: String = "New Authorized Entrant"

    /**
     * This stays null until the date picker sets it, and a null value goes to the server as no end
     * date.
     */
    private var expiresAt: Calendar? = null

    override val canSubmit: Boolean
        get() = text(R.id.newEntrantNameInput).isNotEmpty() && text(R.id.newEntrantCompanyInput).isNotEmpty() &&
                text(R.id.newEntrantEntryDatesInput).isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFormContentView(R.layout.activity_new_authorized_entrant,
                R.id.newEntrantNameInput, R.id.newEntrantCompanyInput, R.id.newEntrantEntryDatesInput)
        findViewById<TextView>(R.id.newEntrantExpiresText).setOnClickListener { pickExpiryDate() }
    }

    private fun pickExpiryDate() {
        // Reopening the picker starts from the date already chosen, or from today if none has been
        // chosen.
        val initial = expiresAt ?: Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            expiresAt = Calendar.getInstance().apply { set(year, month, day) }
            // The label shows the abbreviated month, the day and the year in the device locale.
            findViewById<TextView>(R.id.newEntrantExpiresText).text = DISPLAY_FORMAT.format(expiresAt!!.time)
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)).apply {
            // The minimum is the current moment, so days before today cannot be picked, but today
            // can.
            datePicker.minDate = System.currentTimeMillis()
        }.show()
    }

    override fun submit() {
        val entrant = AuthorizedEntrant(text(R.id.newEntrantNameInput), text(R.id.newEntrantCompanyInput),
                text(R.id.newEntrantEntryDatesInput), expiresAt, true)
        // The Calendar keeps the time of day at which the date was picked. The server format drops
        // that time and sends only the year, month and day.
        val expiresOn = expiresAt?.let { SERVER_FORMAT.format(it.time) }
        send(R.id.newEntrantNameInput, onSent = {
            AppFlags.setHasAddedAuthorizedEntrant(true)
            toast(R.string.new_entrant_added)
            finish()
        }) { CreateEntrantRequest(entrant, expiresOn, it) }
    }

    companion object {
        /**
         * Locale.US keeps the server date in ASCII digits whatever the device locale is.
         */
        private val SERVER_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        private val DISPLAY_FORMAT = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

        fun createIntent(context: Context): Intent = Intent(context, NewAuthorizedEntrantActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
