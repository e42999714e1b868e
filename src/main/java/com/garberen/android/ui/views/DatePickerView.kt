/*
 * Shows a labelled date field that opens a DatePickerDialog when clicked or when it gains focus,
 * and clears its date on a long press. The view builds its dialog once. The dialog's date-set
 * callback writes currentDate, and its setter rewrites the date text, so user picks and restored
 * state update the display the same way. XML attributes set the label and an optional
 * past-and-present limit, and setDateRangeLimit can set a range later. Showing the dialog requires
 * the hosting Context to be an AppCompatActivity.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.garberen.android.ResourceIds
import com.garberen.android.StyleableAttributeIds
import com.garberen.thefranklinjohnstongroup.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.threeten.bp.LocalDate

class DatePickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Resolved lazily on the first showDatePicker call, so a Context that is not an
   * AppCompatActivity throws IllegalStateException only when the picker opens, not at inflation.
   */
  private val fragmentManager by lazy(FragmentManagerProvider(context))

  /**
   * Null shows the unselected text. Otherwise the formatted string receives the year, the month
   * from 1 to 12, and the day of the month.
   */
  var currentDate: LocalDate? = null
    set(value) {
      field = value

      val dateText: TextView = findViewById(ResourceIds.datePickerViewDateText)
      dateText.text = if (value == null) {
        context.getString(R.string.date_picker_view_unselected_date)
      } else {
        context.getString(
          R.string.date_picker_view_formatted_date,
          value.year,
          value.monthValue,
          value.dayOfMonth
        )
      }
    }

  /**
   * This is declared above the init block, so it is already built when init attaches the limiter
   * and the dismiss listener. If the user picks the third month, the callback receives monthOfYear
   * 2 and stores month 3.
   */
  private val datePickerDialog = DatePickerDialog.newInstance(
    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
      // The picker reports the month zero-based
      currentDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
    }
  )

  init {
    orientation = VERTICAL
    isClickable = true
    isFocusable = true
    isFocusableInTouchMode = true

    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.view_date_picker, this)

    var datePickerMode = DatePickerMode.NONE
    if (attrs != null) {
      val attrsArray = context.obtainStyledAttributes(attrs, StyleableAttributeIds.datePickerView)
      val labelText = attrsArray.getString(0)
      // Only raw mode 0 is recognised. A missing or different value leaves NONE, which adds no
      // limiter.
      if (attrsArray.hasValue(1)) {
        val rawDatePickerMode = attrsArray.getInt(1, -1)
        if (rawDatePickerMode == 0) {
          datePickerMode = DatePickerMode.PAST_PRESENT
        }
      }
      attrsArray.recycle()

      findViewById<TextView>(ResourceIds.datePickerViewLabel).apply {
        text = labelText
        visibility = if (this.text.isNullOrBlank()) View.GONE else View.VISIBLE
      }
    }

    when (datePickerMode) {
      DatePickerMode.PAST_PRESENT -> datePickerDialog.setDateRangeLimiter(TodayDateLimiter())
      else -> { /* No-op */ }
    }

    // Moving focus to the next view below lets a later focus gain reopen the picker through
    // onFocusChanged. If focusSearch finds nothing, focus stays on this view.
    datePickerDialog.setOnDismissListener(DialogInterface.OnDismissListener {
      // Clear focus from this DatePickerView
      val next = focusSearch(FOCUS_DOWN)
      next?.requestFocus()
    })
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    val wholeLayout: RelativeLayout = findViewById(ResourceIds.datePickerViewClickablePart)
    wholeLayout.setOnClickListener {
      showDatePicker()
    }
    wholeLayout.setOnLongClickListener { _ ->
      currentDate = null
      // Returning true consumes the long press, so it is not also handled as a click that would
      // reopen the picker.
      true
    }
  }

  /**
   * Opening the picker on focus gain lets focus navigation reach it, because the view is
   * focusable, including in touch mode.
   */
  override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    if (gainFocus) {
      showDatePicker()
    }

    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state is SavedState) {
      // The parent's state is restored first, then the date, so the setter refreshes text that has
      // already been inflated.
      super.onRestoreInstanceState(state.superState)
      currentDate = state.date
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  override fun onSaveInstanceState(): Parcelable = SavedState(super.onSaveInstanceState()).also {
    it.date = currentDate
  }

  fun setDateRangeLimit(minDate: LocalDate, maxDate: LocalDate) {
    datePickerDialog.setDateRangeLimiter(DateRange(minDate, maxDate))
  }

  override fun setEnabled(isEnabled: Boolean) {
    // setEnabled on a ViewGroup does not reach its children, so the clickable part, the label and
    // the date text are toggled here to match.
    super.setEnabled(isEnabled)

    val wholeLayout: RelativeLayout = findViewById(ResourceIds.datePickerViewClickablePart)
    wholeLayout.isEnabled = isEnabled
    val label: TextView = findViewById(ResourceIds.datePickerViewLabel)
    label.isEnabled = isEnabled
    val dateText: TextView = findViewById(ResourceIds.datePickerViewDateText)
    dateText.isEnabled = isEnabled
  }

  private fun showDatePicker() {
    datePickerDialog.show(fragmentManager, "DatePickerView - DatePickerDialog")
  }

}
