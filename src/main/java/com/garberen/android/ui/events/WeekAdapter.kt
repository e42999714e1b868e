package com.garberen.android.ui.events

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garberen.android.model.EventCalendar

/**
 * One WeekFragment page per week of a weekly-view calendar; the first and last pages know they are
 * so and hide their outer chevron.
 */
class WeekAdapter(fragmentManager: FragmentManager, private val eventCalendarId: String) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var weeks: List<EventCalendar.Week> = emptyList()

    fun setWeeks(weeks: List<EventCalendar.Week>) {
        if (weeks == this.weeks) return
        this.weeks = weeks
        notifyDataSetChanged()
    }

    override fun getCount() = weeks.size

    override fun getItem(position: Int) =
        WeekFragment.newInstance(eventCalendarId, weeks[position].id, position == 0, position == weeks.lastIndex)

    override fun getPageTitle(position: Int): CharSequence = weeks[position].title
}
