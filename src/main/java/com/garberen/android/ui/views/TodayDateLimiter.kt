package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import com.wdullaer.materialdatetimepicker.date.g_2
import com.wdullaer.materialdatetimepicker.date.h_2
import java.util.Calendar

/**
 * Prevents the DatePicker dialog from choosing dates after today.
 */
class TodayDateLimiter : h_2 {
    /**
     * The limit is captured once at construction, so an instance kept past midnight still treats
     * the earlier day as today.
     */
    private val today = Calendar.getInstance()
    private val currentYear = today.get(Calendar.YEAR)
    private val currentMonth = today.get(Calendar.MONTH)
    private val currentDay = today.get(Calendar.DAY_OF_MONTH)

    override fun u(): Calendar {
        // The lower bound is the current moment minus 1000 years.
        return Calendar.getInstance().also {
            it.set(Calendar.YEAR, it.get(Calendar.YEAR) - 1000)
        }
    }

    override fun a(day: Calendar): Calendar {
        val y = day.get(Calendar.YEAR)
        val m = day.get(Calendar.MONTH)
        val d = day.get(Calendar.DAY_OF_MONTH)
        // A date after today becomes a copy of today, so callers can't change the stored limit.
        // Other dates pass through unchanged.
        return if (r(y, m, d)) today.clone() as Calendar else day
    }

    override fun s(): Int {
        return g_2.a(this)
    }

    override fun q(): Calendar {
        return today
    }

    override fun t(): Int {
        return g_2.b(this)
    }

    /**
     * Compares year, then month, then day. It is true only for dates strictly after today, so
     * today itself is allowed.
     */
    override fun r(year: Int, month: Int, day: Int): Boolean {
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
         * Only a marker is written, so a restored limiter uses the day of restoration as today.
         */
        override fun createFromParcel(source: Parcel) = if (source.readInt() != 0) TodayDateLimiter() else null

        override fun newArray(size: Int): Array<TodayDateLimiter?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TodayDateLimiter> = ParcelCreator()
    }
}
