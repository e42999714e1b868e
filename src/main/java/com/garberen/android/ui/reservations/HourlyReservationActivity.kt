/*
 * Collects a day, a start time and an end time from picker dialogs, each in its own nullable
 * field, and books the space once all three are set. Each picker callback fills its text field and
 * calls updateBookButton, which enables booking only when day, startTime and endTime are all
 * non-null. submitReservation puts each time onto the day and rejects an end that is not after the
 * start. It then sends the booking and finishes with RESULT_OK on success.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.garberen.android.Application
import com.garberen.android.api.reservations.CreateReservationRequest
import com.garberen.android.model.ReservableSpace
import com.garberen.android.model.Reservation
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showToast
import com.garberen.android.util.showToastMessage
import com.garberen.thefranklinjohnstongroup.R
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Books a space by the hour: the resident picks a day, a start and an end, and the booking goes
 * to the API through [CreateReservationRequest].
 */
class HourlyReservationActivity : BaseActivity() {

    override val screenName: String = "Reservable Spaces Hourly"

    /**
     * Read from the intent extra in onCreate; without that extra the activity finishes at once.
     */
    private lateinit var reservableSpace: ReservableSpace
    private var day: Calendar? = null
    /**
     * Hour of day (0–23) and minute, as the time picker gives them; null until picked.
     */
    private var startTime: IntArray? = null
    private var endTime: IntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourly_reservation)

        // With no space in the extras, finish and return before any view is wired.
        reservableSpace = intent.extras?.getSerializable(EXTRA_RESERVABLE_SPACE) as ReservableSpace?
            ?: run {
                finish()
                return
            }

        val toolbar: Toolbar = findViewById(R.id.basicToolbar)
        toolbar.title = reservableSpace.name
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val maxHours = reservableSpace.maximumReservationTimeHours
        // Left blank when the space sets no maximum; otherwise formatted by a default-locale
        // DecimalFormat, so 2.5 hours shows as "2.5".
        findViewById<TextView>(R.id.hourlyReservationMaximumTime).text = maxHours?.let {
            getString(R.string.formatted_maximum_reservation_time_hours, DecimalFormat().format(it))
        }

        findViewById<TextInputEditText>(R.id.hourlyReservationDate).setOnClickListener { showDatePicker() }
        findViewById<TextInputEditText>(R.id.hourlyReservationStartTime).setOnClickListener {
            showTimePicker(TAG_START_PICKER, R.string.hourly_reservation_dialog_title_start_time)
        }
        findViewById<TextInputEditText>(R.id.hourlyReservationEndTime).setOnClickListener {
            showTimePicker(TAG_END_PICKER, R.string.hourly_reservation_dialog_title_end_time)
        }
        findViewById<Button>(R.id.hourlyReservationBookButton).setOnClickListener { submitReservation() }
        updateBookButton()
    }

    private fun showDatePicker() {
        val today = Calendar.getInstance()
        // clear() zeroes the time fields, so day holds midnight of the picked date; at() later
        // sets the hour and minute on a copy.
        val dialog = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
            day = Calendar.getInstance().apply { clear(); set(year, monthOfYear, dayOfMonth) }
            findViewById<TextInputEditText>(R.id.hourlyReservationDate).setText(dateFormat.format(day!!.time))
            updateBookButton()
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        // Days before today can't be picked; today itself can.
        dialog.minDate = today
        dialog.show(supportFragmentManager, TAG_DATE_PICKER)
    }

    private fun showTimePicker(tag: String, title: Int) {
        // The final false asks for a 12-hour clock, matching the h:mm a display.
        val dialog = TimePickerDialog.newInstance({ _, hourOfDay, minute, _ ->
            val time = intArrayOf(hourOfDay, minute)
            // The tag tells which field this picker fills; any tag other than the start one sets
            // the end time.
            val field = if (tag == TAG_START_PICKER) {
                startTime = time
                R.id.hourlyReservationStartTime
            } else {
                endTime = time
                R.id.hourlyReservationEndTime
            }
            // Only hour and minute matter here; the calendar's date is today's and serves only for
            // formatting.
            val calendar = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hourOfDay); set(Calendar.MINUTE, minute) }
            findViewById<TextInputEditText>(field).setText(timeFormat.format(calendar.time))
            updateBookButton()
        }, false)
        dialog.title = getString(title)
        // Bookings start and end on the hour or the half hour.
        dialog.setTimeInterval(1, 30)
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * Copies day so start and end never share one Calendar. day must be set, which holds while the
     * book button is enabled.
     */
    private fun at(time: IntArray): Calendar = (day!!.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, time[0])
        set(Calendar.MINUTE, time[1])
    }

    private fun updateBookButton() {
        findViewById<Button>(R.id.hourlyReservationBookButton).isEnabled = day != null && startTime != null && endTime != null
    }

    private fun submitReservation() {
        // With a time missing, nothing is sent.
        val start = at(startTime ?: return)
        val end = at(endTime ?: return)
        // Both times fall on the same day, so 10:00 to 9:30 is refused, and so is an end equal to
        // the start.
        if (!end.after(start)) {
            showToast(this, R.string.hourly_reservation_error_end_before_start)
            return
        }

        val button = findViewById<Button>(R.id.hourlyReservationBookButton)
        // Disabled while the request runs, so a second tap can't book twice.
        button.isEnabled = false
        val reservation = Reservation(reservableSpace, Application.getInstance().currentUser.id, start, end)
        CreateReservationRequest.Companion.create(reservation, null, {
            // RESULT_OK lets ReservableSpacesActivity close its list too.
            setResult(Activity.RESULT_OK)
            finish()
            showToast(this, R.string.overnight_reservation_message_reservation_success)
        }, { _, message, _, _ ->
            button.isEnabled = true
            // Falls back to the generic network error text when the API gives no message.
            showToastMessage(this, message ?: getString(R.string.network_error_text))
        })
    }

    companion object {
        private const val EXTRA_RESERVABLE_SPACE = "extra_reservable_space"
        private const val TAG_DATE_PICKER = "DatePicker"
        const val TAG_START_PICKER = "StartTimePicker"
        const val TAG_END_PICKER = "EndTimePicker"

        /**
         * Month names and AM/PM follow the device's default locale.
         */
        private val dateFormat = SimpleDateFormat("MMM d, yyyy")
        private val timeFormat = SimpleDateFormat("h:mm a")

        fun createIntent(context: Context, reservableSpace: ReservableSpace): Intent =
            Intent(context, HourlyReservationActivity::class.java).putExtra(EXTRA_RESERVABLE_SPACE, reservableSpace)
    }
}
