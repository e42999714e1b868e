/*
 * Limits a material date picker to dates no later than the day this limiter was built. The
 * captured calendar and its year, month and day fields act as the end date, as the cut-off for
 * isOutOfRange, and as the fallback date in setToNearestDate. Parcelling writes only a marker int,
 * and the creator builds a new limiter, so a restored limiter takes the day it was restored as
 * today.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import java.util.Calendar

/**
 * Prevents the DatePicker dialog from choosing dates after today.
 */
class TodayDateLimiter : DateRangeLimiter {
    private val today = Calendar.getInstance()
    private val currentYear = today.get(Calendar.YEAR)
    private val currentMonth = today.get(Calendar.MONTH)
    private val currentDay = today.get(Calendar.DAY_OF_MONTH)

    override fun getStartDate(): Calendar {
        return Calendar.getInstance().also {
            // A new Calendar is built on each call and moved back 1000 years from the current
            // time.
            it.set(Calendar.YEAR, it.get(Calendar.YEAR) - 1000)
        }
    }

    override fun setToNearestDate(day: Calendar): Calendar {
        val y = day.get(Calendar.YEAR)
        val m = day.get(Calendar.MONTH)
        val d = day.get(Calendar.DAY_OF_MONTH)
        // Cloning keeps callers who change the returned calendar from moving the end date; an
        // in-range day is returned as the same object.
        return if (isOutOfRange(y, m, d)) today.clone() as Calendar else day
    }

    override fun getEndDate(): Calendar {
        // This is the shared instance, not a copy.
        return today
    }

    /**
     * Compares fields from most to least significant, with months zero-based as in Calendar. With
     * today at month 5, day 10: (month 5, day 11) is out, while (5, 10) and (4, 31) are in.
     */
    override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
        return when {
            year < currentYear -> false
            year > currentYear -> true
            month < currentMonth -> false
            month > currentMonth -> true
            day < currentDay -> false
            day > currentDay -> true
            else -> false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<TodayDateLimiter> {
        /**
         * A nonzero marker gives a new limiter and a zero gives null.
         */
        override fun createFromParcel(source: Parcel) = if (source.readInt() != 0) TodayDateLimiter() else null

        override fun newArray(size: Int): Array<TodayDateLimiter?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TodayDateLimiter> = ParcelCreator()
    }
}
