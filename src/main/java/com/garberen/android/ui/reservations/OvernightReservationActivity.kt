/*
 * Lets the user pick a first night and a checkout day for one reservable space and books an
 * overnight reservation for it. onCreate reads the space from the intent, builds the toolbar and
 * start picker, then loads the space's reservations, whose callback rebuilds the start picker with
 * highlighted and disabled days. Picking a start rebuilds the end picker and limits it to days up
 * to maxNights or the first existing reservation. endDate always holds the last night, one day
 * before the checkout the user sees. Book either opens a payment sheet or submits at once, and the
 * chosen dates survive recreation as millisecond values.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.api.ApiResult
import com.garberen.android.api.reservations.FetchReservationsRequest
import com.garberen.android.api.reservations.ReservationApi
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.Reservation
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.exclusiveRangeTo
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.inclusiveRangeTo
import com.garberen.android.util.sameDayAs
import com.garberen.android.util.setItemsVisibility
import com.garberen.android.util.showToast
import com.garberen.android.util.showToastMessage
import com.garberen.thefranklinjohnstongroup.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class OvernightReservationActivity : BaseActivity() {
    private val coordinatorLayout by lazy { findViewById<ViewGroup>(R.id.overnightReservationCoordinatorLayout) }
    /**
     * ApiServiceProvider is the lazy initializer itself, so ReservationApi.instance is fetched on
     * first use of apiService.
     */
    private val apiService by lazy(ApiServiceProvider)

    private lateinit var reservableSpace: ReservableSpace
    private lateinit var startDatePickerDialog: DatePickerDialog
    private lateinit var endDatePickerDialog: DatePickerDialog
    /**
     * First night of the stay; null until a start is picked or restored.
     */
    private var startDate: Calendar? = null
    /**
     * Last night of the stay, which is the checkout day minus one; null until set.
     */
    private var endDate: Calendar? = null
    /**
     * Gates opening the start picker: false until setupStartDatePicker finishes, then cleared on
     * each tap and restored 500 ms later by enableStartDateClickRunnable, so a double tap opens
     * one dialog.
     */
    private var startDateClickable: Boolean = false
    /**
     * Gates opening the end picker: false until applyStartDate runs, so no end can be chosen
     * before a start; debounced like the start flag.
     */
    private var endDateClickable: Boolean = false

    override val screenName: String get() {
        return "Reservable Spaces Overnight"
    }

    /**
     * The space's reservations, empty until loadReservations returns; both picker setups read it.
     */
    private var reservations: List<Reservation> = emptyList()

    private val startDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val calendar = Calendar.getInstance()
            // Calendar.set(year, month, day) keeps the current time of day from getInstance, and
            // the month is zero-based as the picker supplies it.
            calendar.set(year, monthOfYear, dayOfMonth)
            applyStartDate(calendar)
        }

    private val endDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(year, monthOfYear, dayOfMonth)
            applyEndDate(calendar)
        }

    private val enableStartDateClickRunnable = Runnable { startDateClickable = true }
    private val enableEndDateClickRunnable = Runnable { endDateClickable = true }

    private fun updateStartDateText() {
        val startDateEditText = findViewById<TextInputEditText>(ResourceIds.startDateEditText)
        // Uses the shared "MMM d, yyyy" format from the companion object.
        startDateEditText.setText(dateFormat.format(startDate?.time))
    }

    private fun updateEndDateText() {
        val endDateEditText = findViewById<TextInputEditText>(ResourceIds.endDateEditText)
        // Works on a copy so endDate keeps the last night while the field shows checkout: a last
        // night on the 4th displays the 5th. The !! relies on every caller setting endDate first.
        val date: Calendar = endDate!!.clone() as Calendar
        date.add(Calendar.DAY_OF_YEAR, +1)
        endDateEditText.setText(dateFormat.format(date.time))
    }

    private fun submitReservation(option: PurchaseOption? = null) {
        // Does nothing unless both dates are set.
        val ogStartDate = startDate ?: return
        val ogEndDate = endDate ?: return

        // Blocks a second tap on Book while the request is in flight; both callbacks turn it back
        // on.
        setBookActionEnabled(false)
        // Local copy shadows the field so the loop can advance it without touching the selected
        // start.
        var startDate: Calendar = ogStartDate.clone() as Calendar
        val dates: MutableList<Date> = mutableListOf()
        // Collects one Date per night from start through endDate inclusive: start on the 3rd and
        // last night on the 5th give the 3rd, 4th and 5th, three nights.
        while (!startDate.time.after(ogEndDate.time)) {
            dates.add(startDate.time)
            startDate.add(Calendar.DAY_OF_MONTH, +1)
        }

        // The request carries the space id, the nightly dates and the purchase option id, which is
        // null when booking without the payment sheet.
        val call = apiService.createOvernightReservation(
            ReservationApi.OvernightReservationRequest(
                ReservationApi.OvernightReservation(
                    reservableSpace.id,
                    dates,
                    option?.id
                )
            )
        )
        // Kept because inside the anonymous Callback, this refers to the callback, not the
        // activity.
        val activity = this
        call.enqueue(object : Callback<ResponseBody?> {
            // Turns Book back on, reports a network error, and, if the payment sheet added by
            // showPurchaseOptions is present under its tag, lets the user cancel it again.
            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable) {
                setBookActionEnabled(true)
                t.printStackTrace()
                showToast(
                    activity,
                    R.string.network_error_text
                )
                // try to enable the cancel button
                val f =
                    supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment
                f?.enablePaymentSheetCancel()
            }

            override fun onResponse(
                call: Call<ResponseBody?>?,
                response: Response<ResponseBody?>
            ) {
                setBookActionEnabled(true)
                // A missing body leaves result null, which sends the response to the error branch.
                val result = response.body()?.let { body -> ApiResult.converter().convert(body) }
                // Success needs both an HTTP success status and an ApiResult marked as success;
                // the caller then receives RESULT_OK.
                if (response.isSuccessful && (result != null && result.isSuccess)) {
                    setResult(Activity.RESULT_OK)
                    this@OvernightReservationActivity.finish()
                    showToast(
                        activity,
                        R.string.overnight_reservation_message_reservation_success
                    )
                } else {
                    // Prefers the server's message and falls back to the generic network error
                    // text.
                    val message = result?.message ?: getString(R.string.network_error_text)
                    showToastMessage(activity, message)
                }
            }
        })
    }

    private fun onBookClicked() {
        // Only paid spaces that have purchase options go through the payment sheet; all others
        // book with no option.
        if (reservableSpace.isPaid && reservableSpace.hasPurchaseOptions) {
            showPurchaseOptions()
        } else {
            submitReservation()
        }
    }

    private fun showPurchaseOptions() {
        // Both dates are needed to build the range label.
        val startDate = startDate
        val endDate = endDate ?: return
        if (startDate == null) {
            return
        }

        // Short format for the sheet's range label: start on the 3rd with the last night on the
        // 5th shows the 3rd through the 6th.
        val shortDateFormat = SimpleDateFormat("MMM d")
        val startFormatted = shortDateFormat.format(startDate.time)
        // The stored end date is the last night, so the displayed end date is the day after it
        val checkoutDate = endDate.clone() as Calendar
        checkoutDate.add(Calendar.DAY_OF_MONTH, +1)
        val endFormatted = shortDateFormat.format(checkoutDate.time)
        val rangeName = "${startFormatted} - ${endFormatted}"
        // Passes the space's purchase options, name and description, the range label and the
        // string resources the sheet displays.
        val purchaseOptionsArguments = PurchaseOptionsArguments(
            reservableSpace.purchaseOptions,
            "Reservation Payment",
            R.string.purchase_options_price_display_reservation,
            reservableSpace.name,
            rangeName,
            null,
            reservableSpace.description,
            R.string.bs_payment_button_reserve
        )

        val paymentMethodsFragment = PurchaseOptionsFragment.newInstance(
            purchaseOptionsArguments
        )
        // The option chosen in the sheet comes back here so the request carries its id.
        paymentMethodsFragment.setSelectionCallback {
            submitReservation(it)
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The tag is what onFailure and onCreate use to find this sheet again; the back stack
        // entry lets Back remove it.
        fragmentTransaction.add(
            R.id.overnightReservationContent,
            paymentMethodsFragment,
            "FRAG_TAG_RESERVATION_PAYMENT"
        )
        fragmentTransaction.addToBackStack("reservation_payment")
        fragmentTransaction.commit()
        val toolbar: Toolbar = findViewById(ResourceIds.basicToolbar)
        val menu = toolbar.menu
        // Hides the toolbar items while the sheet is open; onBackPressed shows them again once the
        // back stack is empty.
        menu.setItemsVisibility(false)
    }

    /**
     * Mutates the picked calendar: picking checkout on the 6th stores the 5th as the last night.
     */
    private fun applyEndDate(calendar: Calendar) {
        // The picked day is the checkout day; store the last night
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        endDate = calendar
        updateEndDateText()
        setBookActionEnabled(true)
    }

    private fun applyStartDate(calendar: Calendar) {
        // Rebuilds the end dialog and its click listeners before the steps below narrow its days.
        setupEndDatePicker()

        startDate = calendar
        updateStartDateText()
        // Defaults the stay to one night, so Book can be used right away and the end field shows
        // the day after start.
        endDate = calendar.clone() as Calendar
        updateEndDateText()

        // Open the end date picker on the day after the start date
        val minEndDate: Calendar = calendar.clone() as Calendar
        minEndDate.add(Calendar.DAY_OF_MONTH, +1)
        // Opens the end picker on the day after the start.
        endDatePickerDialog.initialize(
            endDateSetListener,
            minEndDate.get(Calendar.YEAR),
            minEndDate.get(Calendar.MONTH),
            minEndDate.get(Calendar.DAY_OF_MONTH)
        )
        // The start day itself cannot be a checkout day.
        endDatePickerDialog.setDisabledDays(arrayOf(calendar))

        // only includes the days that can be selected
        val includeDates = mutableListOf<Calendar>()

        // check if it is included in the reservations
        val dateCheckCal = minEndDate.clone() as Calendar
        // Offers up to maxNights checkout days starting the day after start and stops after the
        // first day on which any reservation starts, as judged by sameDayAs, so a stay may end on
        // that day but not run past it. With maxNights 5, start on the 3rd and a reservation
        // starting on the 5th, only the 4th and 5th are offered; a maxNights of 0 offers none.
        for (day in 1..reservableSpace.maxNights) {
            val dateMatch = reservations.firstOrNull {
                it.startsAt.sameDayAs(dateCheckCal)
            }
            includeDates.add(dateCheckCal.clone() as Calendar)
            dateCheckCal.add(Calendar.DAY_OF_YEAR, +1)
            if (dateMatch != null) {
                break
            }
        }

        // Only the collected days can be picked in the end dialog.
        endDatePickerDialog.setSelectableDays(includeDates.toTypedArray())

        // End picker can open now that a start exists.
        endDateClickable = true
        // Book is usable with the default one-night stay.
        setBookActionEnabled(true)
    }

    /**
     * Runs twice, from onCreate with no reservations and again once they load, and each run
     * replaces both dialogs and their click listeners.
     */
    private fun setupStartDatePicker() {
        // Starts at now and becomes the earliest pickable start unless moved forward below.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Latest pickable start is one year from now.
        val max = Calendar.getInstance()
        max.add(Calendar.YEAR, 1)

        val colorPrimary =
            this.getThemedColor(com.plaid.R.attr.colorPrimary)
        startDatePickerDialog = DatePickerDialog.newInstance(
            startDateSetListener,
            year,
            month,
            day
        )
        startDatePickerDialog.setTitle(
            getString(R.string.overnight_reservation_dialog_title_start_date))
        startDatePickerDialog.version = DatePickerDialog.Version.VERSION_2
        startDatePickerDialog.isThemeDark = true
        startDatePickerDialog.accentColor = colorPrimary

        // Poke a hole in the calendar to not show dates before the booking window
        val currentUser = Application.getInstance().currentUser
        // Only moves the minimum forward, never back, and only for users whose bookingType is
        // "future" on spaces that are not isRestrictedStart.
        if (currentUser.bookingType == "future") {
            if (!reservableSpace.isRestrictedStart) {
                if (calendar.time.before(Application.getDateFormat().parse(currentUser.earliestDate))) {
                    calendar.time =
                        Application.getDateFormat().parse(currentUser.earliestDate)
                }
            }
        }

        startDatePickerDialog.minDate = calendar
        startDatePickerDialog.maxDate = max

        // The edit text and the icon share this listener, so either one opens the same dialog
        // under the same debounce.
        val clickListener = View.OnClickListener {
            if (startDateClickable) {
                startDateClickable = false
                it.postDelayed(enableStartDateClickRunnable, 500 /* ms */)
                startDatePickerDialog.show(supportFragmentManager, "StartDatePicker")
            }
        }
        findViewById<TextInputEditText>(ResourceIds.startDateEditText).setOnClickListener(clickListener)
        findViewById<ImageView>(ResourceIds.startDateImage).setOnClickListener(clickListener)

        // Placeholder end dialog opening on today; applyStartDate replaces it through
        // setupEndDatePicker.
        endDatePickerDialog = DatePickerDialog.newInstance(
            endDateSetListener,
            year,
            month,
            day
        )
        endDatePickerDialog.setTitle(
            getString(R.string.overnight_reservation_dialog_title_end_date))
        endDatePickerDialog.version = DatePickerDialog.Version.VERSION_2
        endDatePickerDialog.isThemeDark = true
        endDatePickerDialog.accentColor = colorPrimary

        val endClickListener = View.OnClickListener {
            if (endDateClickable) {
                endDateClickable = false
                it.postDelayed(enableEndDateClickRunnable, 500 /* ms */)
                endDatePickerDialog.show(supportFragmentManager, "EndDatePicker")
            }
        }
        findViewById<TextInputEditText>(ResourceIds.endDateEditText).setOnClickListener(endClickListener)
        findViewById<ImageView>(ResourceIds.endDateImage).setOnClickListener(endClickListener)


        val currentUserId = currentUser.id
        val highlighted = mutableListOf<Calendar>()
        // Highlights every reservation's days, whoever made it, using exclusiveRangeTo, while
        // setupEndDatePicker uses inclusiveRangeTo for the user's own ones.
        reservations.forEach {
            highlighted += it.startsAt.exclusiveRangeTo(it.endsAt)
        }
        startDatePickerDialog.setHighlightedDays(highlighted.toTypedArray())

        // Disable the days of the user's own reservations
        val currentUserReservations = reservations.filter {
            // Keeps only the signed-in user's reservations.
            it.userId == currentUserId
        }

        val disabled = mutableListOf<Calendar>()
        currentUserReservations.forEach {
            disabled += it.startsAt.exclusiveRangeTo(it.endsAt)
        }
        // Both dialogs receive their own array built from the same list.
        startDatePickerDialog.disabledDays = disabled.toTypedArray()
        endDatePickerDialog.disabledDays = disabled.toTypedArray()

        // Set last so a tap cannot open the dialog before it is fully configured.
        startDateClickable = true
    }

    private fun loadReservations() {
        // The callback stores the list before rebuilding the start picker, which reads it.
        FetchReservationsRequest.Companion.fetch(reservableSpace, coordinatorLayout) { fetchedReservations ->
            reservations = fetchedReservations
            setupStartDatePicker()
        }
    }

    /**
     * Creates a fresh end dialog opening on today and rebinds the end field and icon to it, so the
     * click listeners never point at an older instance.
     */
    private fun setupEndDatePicker() {
        val currentTime = Calendar.getInstance()
        val year = currentTime.get(Calendar.YEAR)
        val month = currentTime.get(Calendar.MONTH)
        val day = currentTime.get(Calendar.DAY_OF_MONTH)
        val max = Calendar.getInstance()
        max.add(Calendar.YEAR, 1)

        val colorPrimary =
            this.getThemedColor(com.plaid.R.attr.colorPrimary)
        endDatePickerDialog = DatePickerDialog.newInstance(
            endDateSetListener,
            year,
            month,
            day
        )
        endDatePickerDialog.setTitle(
            this.getString(R.string.overnight_reservation_dialog_title_end_date))
        endDatePickerDialog.version = DatePickerDialog.Version.VERSION_2
        endDatePickerDialog.isThemeDark = true
        endDatePickerDialog.accentColor = colorPrimary

        val endClickListener = View.OnClickListener {
            if (endDateClickable) {
                endDateClickable = false
                it.postDelayed(enableEndDateClickRunnable, 500 /* ms */)
                endDatePickerDialog.show(supportFragmentManager, "EndDatePicker")
            }
        }
        findViewById<TextInputEditText>(ResourceIds.endDateEditText).setOnClickListener(endClickListener)
        findViewById<ImageView>(ResourceIds.endDateImage).setOnClickListener(endClickListener)

        // Disable the days of the user's own reservations
        val currentUserId = Application.getInstance().currentUser.id
        val currentUserReservations = reservations.filter {
            it.userId == currentUserId
        }

        val disabled = mutableListOf<Calendar>()
        currentUserReservations.forEach {
            disabled += it.startsAt.inclusiveRangeTo(it.endsAt)
        }

        // Days of the user's own reservations, using inclusiveRangeTo, cannot be picked as
        // checkout.
        endDatePickerDialog.disabledDays = disabled.toTypedArray()
    }

    /**
     * Requires the menu inflated in onCreate, since it looks the Book item up on the toolbar each
     * time.
     */
    private fun setBookActionEnabled(enabled: Boolean) {
        val toolbar: Toolbar = findViewById(ResourceIds.basicToolbar)
        val bookingAction: MenuItem = toolbar.menu.findItem(R.id.menuItemBookReservation)
        bookingAction.isEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overnight_reservation)

        // Without the space extra the activity finishes and returns before any view setup.
        reservableSpace =
            intent.extras?.getSerializable("extra_reservable_space") as ReservableSpace?
                ?: run {
                    finish()
                    return
                }

        val toolbar: Toolbar = findViewById(ResourceIds.basicToolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Inflated before any setBookActionEnabled call, which needs the Book item.
        toolbar.inflateMenu(R.menu.activity_overnight_reservation)
        toolbar.setOnMenuItemClickListener {
            onBookClicked()
            true
        }

        toolbar.title = reservableSpace.name
        val checkinTimeTextView = findViewById<TextView>(ResourceIds.checkinHourText)
        checkinTimeTextView.text = reservableSpace.checkinHour
        val checkoutTimeTextView = findViewById<TextView>(ResourceIds.checkoutHourText)
        checkoutTimeTextView.text = reservableSpace.checkoutHour

        // Builds the start picker at once so it works before the reservations arrive;
        // loadReservations rebuilds it afterwards.
        setupStartDatePicker()
        loadReservations()

        // Long.MIN_VALUE marks a missing date, matching onSaveInstanceState. Restoring does not
        // run applyStartDate, so the end picker stays closed until a start is picked again.
        if (savedInstanceState != null) {
            val startTimestamp =
                savedInstanceState.getLong("state_key_start_date", Long.MIN_VALUE)
            val endTimestamp = savedInstanceState.getLong("state_key_end_date", Long.MIN_VALUE)
            if (startTimestamp > Long.MIN_VALUE) {
                startDate = Calendar.getInstance().apply { this.time = Date(startTimestamp) }
                updateStartDateText()
            }
            if (endTimestamp > Long.MIN_VALUE) {
                endDate = Calendar.getInstance().apply { this.time = Date(endTimestamp) }
                updateEndDateText()
            }
        }

        // Book is enabled only when both dates exist, which is after restoring a saved selection.
        setBookActionEnabled(startDate != null && endDate != null)

        (supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment)?.let { f ->
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Removes a payment sheet that the fragment manager brought back after recreation.
            fragmentTransaction.remove(f)
            fragmentTransaction.commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Once the last back stack entry, such as the payment sheet, is gone, the toolbar items
        // hidden by showPurchaseOptions reappear.
        if (supportFragmentManager.backStackEntryCount == 0) {
            val toolbar: Toolbar = findViewById(ResourceIds.basicToolbar)
            val menu = toolbar.menu
            menu.setItemsVisibility(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Null dates are saved as Long.MIN_VALUE, the value onCreate treats as absent.
        outState.putLong("state_key_start_date", startDate?.timeInMillis ?: Long.MIN_VALUE)
        outState.putLong("state_key_end_date", endDate?.timeInMillis ?: Long.MIN_VALUE)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Shared by both date fields; end dates are shown through it only after the one-day
         * checkout shift.
         */
        private val dateFormat = SimpleDateFormat("MMM d, yyyy")

        /**
         * Puts the space under the key onCreate reads with getSerializable.
         */
        fun createIntent(context: Context, reservableSpace: ReservableSpace): Intent {
            val intent = Intent(context, OvernightReservationActivity::class.java)
            intent.putExtra("extra_reservable_space", reservableSpace)
            return intent
        }
    }
}
