/*
 * Shows one weekly event calendar: an optional featured event header above a ViewPager of weeks,
 * with taps forwarded to the hosting activity. newInstance puts the calendar id in the arguments,
 * and onCreate reads it before the lazily built WeekAdapter is first used in onViewCreated.
 * onActivityCreated observes the activity-scoped EventViewModel, so calendar state is shared with
 * anything else in the same activity. Week header buttons call onNextWeek or onPreviousWeek, which
 * page the pager with animation.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.loadImage
import com.garberen.thefranklinjohnstongroup.R

class WeeklyEventListFragment : BaseFragment(), WeekFragment.WeekHeaderListener {

  override val screenName: String = "Events List"

  // Parent activity must implement this to listen for event taps
  private var eventListener: OnEventClickListener? = null

  private lateinit var eventCalendarId: String

  /**
   * Lazy so that it is built after onCreate has set eventCalendarId. Reading the lateinit id
   * earlier would throw. childFragmentManager makes each week page a nested fragment.
   */
  private val adapter: WeekAdapter by lazy {
    WeekAdapter(childFragmentManager, eventCalendarId)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_weekly_event_list, container, false)
    return view
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Attaching to a host that does not implement the listener fails at once.
    if (context !is OnEventClickListener) {
      throw ClassCastException("$context must implement OnEventClickListener")
    }
    eventListener = context
  }

  override fun onDetach() {
    // Cleared so that the detached activity is no longer referenced.
    eventListener = null
    super.onDetach()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing argument throws IllegalStateException via error().
    eventCalendarId = arguments?.getString("event_calendar_id") ?: error("event_calendar_id not passed")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // EventCalendar may (or may not) have a featured event. If it does, a special view at the top
    // shows the user its details and allows them to tap it.
    view.findViewById<View>(R.id.featuredEventView)
        .setOnClickListener(object : DebouncedClickListener(500) {
          override fun onDebouncedClick(v: View) {
            // Null when the calendar has no featured event, so a tap then does nothing.
            featuredClickAction?.invoke()
          }
        })

    val pager = view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
    pager.adapter = adapter

    view.findViewById<ImageButton>(R.id.featuredEventUpButton)
        .setOnClickListener(object : DebouncedClickListener(500) {
          override fun onDebouncedClick(v: View) {
            activity?.onBackPressed()
          }
        })
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Scoped to the activity, so this reuses the activity's single EventViewModel.
    val viewModel = ViewModelProviders.of(requireActivity())[EventViewModel::class.java]

    viewModel.eventCalendar(eventCalendarId).observe(this, Observer { calendar ->
      if (calendar == null) return@Observer

      // Emissions that arrive while the fragment has no view are dropped.
      val view = view ?: return@Observer

      // Throws IllegalStateException for a calendar that is not a weekly view.
      check(calendar.isWeeklyView) { "EventCalendar is not a weeklyView calendar" }

      // Featured event
      if (calendar.featuredEvent != null) {
        val featuredEvent = calendar.featuredEvent

        val featuredContainer = view.findViewById<View>(R.id.featuredEventView)
            .apply { visibility = View.VISIBLE }

        val featuredTitleView = view.findViewById<TextView>(R.id.featuredEventNameText)
            .apply { text = featuredEvent.title }

        val featuredDetailsView = view.findViewById<TextView>(R.id.featuredEventTimeLocationText)
            .apply { text = featuredEvent.timeLocation }

        val featuredImageView = view.findViewById<ImageView>(R.id.featuredEventImage)
        loadImage(featuredImageView, featuredEvent.imageUrl)

        // Captures this emission's featured event and replaces any earlier action.
        featuredClickAction = {
          eventListener?.onEventClick(featuredEvent)
        }

        // isFeatured of null or false both pick the upcoming header.
        view.findViewById<TextView>(R.id.eventFeatured).text =
            if (calendar.isFeatured == true) {
              getString(R.string.events_featured_header)
            } else {
              getString(R.string.events_upcoming_header)
            }
      } else {
        view.findViewById<View>(R.id.featuredEventView)
            .apply { visibility = View.GONE }
        featuredClickAction = null
      }

      adapter.setWeeks(calendar.weeks)

      // Show no events label if there are no events
      view.findViewById<TextView>(R.id.weeklyEventsListEmpty)
          .apply { visibility = if (calendar.events.isEmpty()) View.VISIBLE else View.GONE }
    })
  }

  /**
   * Written by the calendar observer and read by the featured view's click listener.
   */
  private var featuredClickAction: (() -> Unit)? = null

  companion object {

    fun newInstance(eventCalendarId: String): WeeklyEventListFragment {
      return WeeklyEventListFragment()
          .apply {
            arguments = Bundle().apply {
              putString("event_calendar_id", eventCalendarId)
            }
          }
    }
  }

  /**
   * ViewPager clamps the index to its page range, so paging past the last week stays on it.
   */
  override fun onNextWeek() {
    val view = view ?: return
    val pager = view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
    view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
        .setCurrentItem(pager.currentItem + 1, true)
  }

  override fun onPreviousWeek() {
    val view = view ?: return
    val pager = view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
    view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager)
        .setCurrentItem(pager.currentItem - 1, true)
  }
}
