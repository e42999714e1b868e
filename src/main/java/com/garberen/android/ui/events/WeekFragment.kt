/*
 * Shows one week of an event calendar: a header title, a list of that week's events, and chevrons
 * to move to the neighbouring week. Arguments from newInstance give the calendar and week ids and
 * whether the week is first or last, which hides the matching chevron. The host activity must
 * implement OnEventClickListener and the parent fragment must implement WeekHeaderListener;
 * onAttach takes both and onDetach clears them. The calendar comes from an activity-scoped
 * EventViewModel. Each update sets the title, filters events through WeekEventFilter into the
 * adapter, and toggles the empty-state text.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.WeekEventFilter
import com.garberen.android.util.DebouncedClickListener
import com.garberen.thefranklinjohnstongroup.R

class WeekFragment : Fragment() {

    companion object {
        private const val ARG_EVENT_CALENDAR_ID = "EVENT_CALENDAR_ID"
        private const val ARG_WEEK_ID = "WEEK_ID"
        private const val ARG_IS_FIRST_WEEK = "IS_FIRST_WEEK"
        private const val ARG_IS_LAST_WEEK = "IS_LAST_WEEK"

        fun newInstance(
            eventCalendarId: String,
            weekId: String,
            firstWeek: Boolean,
            lastWeek: Boolean
        ): WeekFragment {
            return WeekFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EVENT_CALENDAR_ID, eventCalendarId)
                    putString(ARG_WEEK_ID, weekId)
                    putBoolean(ARG_IS_FIRST_WEEK, firstWeek)
                    putBoolean(ARG_IS_LAST_WEEK, lastWeek)
                }
            }
        }
    }

    private lateinit var eventCalendarId: String
    private lateinit var weekId: String
    private var firstWeek = false
    private var lastWeek = false

    private var eventListener: OnEventClickListener? = null
    private var headerListener: WeekHeaderListener? = null
    /**
     * Built once per fragment instance. The click lambda reads eventListener at click time, so
     * clicks after onDetach are dropped.
     */
    private val adapter: EventListAdapter =
        EventListAdapter(
            onItemClick = { event ->
                eventListener?.onEventClick(event)
            }
        )

    /**
     * Implemented by the parent fragment, which owns moving between weeks.
     */
    interface WeekHeaderListener {
        fun onNextWeek()
        fun onPreviousWeek()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventCalendarId = arguments?.getString(ARG_EVENT_CALENDAR_ID)
            ?: throw IllegalStateException("EVENT_CALENDAR_ID not passed")
        weekId = arguments?.getString(ARG_WEEK_ID) ?: throw IllegalStateException("WEEK_ID not passed")
        // getBoolean returns false for an absent key, so only a missing arguments bundle throws
        // here.
        firstWeek = arguments?.getBoolean(ARG_IS_FIRST_WEEK)
            ?: throw IllegalStateException("IS_FIRST_WEEK not passed")
        lastWeek =
            arguments?.getBoolean(ARG_IS_LAST_WEEK) ?: throw IllegalStateException("IS_LAST_WEEK not passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_week, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException at attach time if the host activity does not implement the
        // listener, rather than failing on the first click.
        eventListener = context as? OnEventClickListener ?: throw ClassCastException(
            "$context must implement OnEventClickListener"
        )
        // The parent fragment, not the activity, must implement WeekHeaderListener. A WeekFragment
        // added straight to an activity has a null parentFragment and throws here.
        headerListener = parentFragment as? WeekHeaderListener
            ?: throw ClassCastException("Parent fragment must implement OnWeekHeaderInteractionListener")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so every WeekFragment in that activity shares one EventViewModel
        // and its calendar data.
        val viewModel = ViewModelProviders.of(requireActivity()).get(EventViewModel::class.java)
        // This runs after onViewCreated, so the adapter is already attached to the RecyclerView
        // when the first list is submitted. A null calendar is ignored until a real one arrives.
        viewModel.eventCalendar(eventCalendarId).observe(this, Observer { calendar ->
            calendar ?: return@Observer
            view?.let { view ->
                val week = calendar.weeks.first { w -> w.id == weekId }
                view.findViewById<TextView>(R.id.weekHeaderText).text = week.title
                adapter.submitList(WeekEventFilter.eventsForWeek(calendar.events, week))
                // Shows the empty text when the filter returns no events for the week, and hides
                // it otherwise.
                view.findViewById<TextView>(R.id.weekEmpty).visibility =
                    if (WeekEventFilter.eventsForWeek(calendar.events, week).isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onDetach() {
        // Cleared so the fragment does not keep references to the activity or parent after
        // detaching.
        eventListener = null
        headerListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.weekEventsRecycler).adapter = adapter

        // INVISIBLE rather than GONE keeps the chevron's space in the layout on the first or last
        // week.
        view.findViewById<ImageButton>(R.id.weekChevronLeft).visibility =
            if (firstWeek) View.INVISIBLE else View.VISIBLE
        view.findViewById<ImageButton>(R.id.weekChevronRight).visibility =
            if (lastWeek) View.INVISIBLE else View.VISIBLE

        // Click handlers are set only on visible chevrons. headerListener is null-checked because
        // onDetach clears it.
        if (!firstWeek) {
            view.findViewById<ImageButton>(R.id.weekChevronLeft)
                .setOnClickListener(object : DebouncedClickListener(500L) {
                    override fun onDebouncedClick(v: View) {
                        headerListener?.onPreviousWeek()
                    }
                })
        }
        if (!lastWeek) {
            view.findViewById<ImageButton>(R.id.weekChevronRight)
                .setOnClickListener(object : DebouncedClickListener(500L) {
                    override fun onDebouncedClick(v: View) {
                        headerListener?.onNextWeek()
                    }
                })
        }
    }
}
