/*
 * Shows one event calendar as a scrolling list: calendarAdapter is given eventAdapter and is the
 * adapter set on the RecyclerView, and both are fed from the EventViewModel held by the host
 * activity. The calendar id comes from the arguments that newInstance builds; onCreate reads it
 * before onActivityCreated starts observing. Event taps go to the host, which must implement
 * OnEventClickListener; the listener is set in onAttach and cleared in onDetach.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.ResourceIds
import com.garberen.android.model.Event
import com.garberen.android.util.BaseFragment
import com.garberen.thefranklinjohnstongroup.R

class EventListFragment : BaseFragment() {
    override val title = "Events List"

    /**
     * Taps go through listener, which is null after onDetach, so a tap that arrives then is
     * dropped.
     */
    private val eventAdapter = EventListAdapter { event -> listener?.onEventClick(event) }
    /**
     * onBackClick calls the activity's onBackPressed; in EventsActivity that finishes the activity
     * when only one back stack entry remains.
     */
    private val calendarAdapter = FeaturedEventAdapter(
        eventAdapter,
        onBackClick = {  activity?.onBackPressed() },
        onEventClick =  { event: Event -> listener?.onEventClick(event)}
    )

    private var listener: OnEventClickListener? = null

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var eventCalendarId: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping the ViewModel to requireActivity() gives the same EventViewModel instance that
        // EventsActivity observes, so the calendar data is shared rather than loaded twice.
        ViewModelProviders.of(requireActivity())
            .get(EventViewModel::class.java)
            .eventCalendar(eventCalendarId)
            .observe(viewLifecycleOwner, Observer { eventCalendar ->
                eventCalendar ?: return@Observer
                // The observer is tied to the view's lifecycle, so each new view adds only its own.
                val view = this.view ?: return@Observer

                // hasFeatured is nullable, and null counts as false, so the header shows the
                // upcoming text.
                val featuredText =  if (eventCalendar.hasFeatured == true) getString(R.string.events_featured_header) else  getString(R.string.events_upcoming_header)
                calendarAdapter.setFeaturedEvent(eventCalendar.featuredEvent, featuredText)
                eventAdapter.submitList(eventCalendar.events)
                view.findViewById<TextView>(ResourceIds.eventsListEmpty).let {
                    // The empty text depends only on events; the featured event is still set even
                    // when the list is empty.
                    it.isVisible = eventCalendar.events.isEmpty()
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails here with ClassCastException, not
        // later on the first tap.
        listener = (context as? OnEventClickListener) ?: throw ClassCastException("$context must implement OnEventClickListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment made without newInstance has no calendar id and throws IllegalStateException.
        eventCalendarId = arguments?.getString(ARG_EVENT_CALENDAR_ID) ?: throw IllegalStateException("event_calendar_id not passed")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_event_list, container, false)

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(ResourceIds.eventsListRecycler).run {
            adapter = calendarAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        private const val ARG_EVENT_CALENDAR_ID = "event_calendar_id"
        /**
         * Puts the calendar id in the arguments so it survives recreation, when the system
         * rebuilds the fragment with its Bundle.
         */
        fun newInstance(eventCalendarId: String) = EventListFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_EVENT_CALENDAR_ID, eventCalendarId)
            }
        }
    }
}
