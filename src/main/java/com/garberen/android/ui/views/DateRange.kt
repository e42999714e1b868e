/*
 * Implements the date picker library's range limiter with two threeten LocalDates, converting to
 * and from java.util.Calendar, whose months run 0 to 11 while LocalDate's run 1 to 12. An
 * out-of-range day snaps to the nearer bound. The range is parceled as two epoch-day longs, min
 * first.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import org.threeten.bp.LocalDate
import java.util.Calendar

/**
 * Limits a date picker to the days from [minDate] through [maxDate].
 */
class DateRange(private val minDate: LocalDate, private val maxDate: LocalDate) : DateRangeLimiter {

  override fun getStartDate(): Calendar = minDate.toCalendar()

  override fun getEndDate(): Calendar = maxDate.toCalendar()

  /** The picker's month is zero-based. */
  override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
    // Shifts the picker's month up by one, e.g. month 0 becomes monthValue 1, January.
    val date = LocalDate.of(year, month + 1, day)
    return date.isBefore(minDate) || date.isAfter(maxDate)
  }

  override fun setToNearestDate(day: Calendar): Calendar = when {
    // A day before the start snaps to the start; any other out-of-range day must lie after the
    // end, so it snaps to the end.
    isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) &&
      day.before(getStartDate()) -> getStartDate()
    isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) -> getEndDate()
    else -> day
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(minDate.toEpochDay())
    dest.writeLong(maxDate.toEpochDay())
  }

  private fun LocalDate.toCalendar(): Calendar = Calendar.getInstance().also {
    // clear() zeroes the time fields, so the result is midnight in the default time zone rather
    // than the current time.
    it.clear()
    it.set(year, monthValue - 1, dayOfMonth)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DateRange> = object : Parcelable.Creator<DateRange> {
      override fun createFromParcel(source: Parcel) =
        DateRange(LocalDate.ofEpochDay(source.readLong()), LocalDate.ofEpochDay(source.readLong()))

      override fun newArray(size: Int): Array<DateRange?> = arrayOfNulls(size)
    }
  }
}
