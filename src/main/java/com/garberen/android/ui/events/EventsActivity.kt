/*
 * Hosts the event screens for one calendar as fragments added to R.id.eventsContent and to the
 * back stack: weekly list, plain list, event details, payment web view or purchase options. The
 * calendar id, plus an optional event id, come from the intent extras that the Factory builds;
 * without a calendar id the activity finishes. Loading, error, payment-finished and calendar
 * LiveData from EventViewModel drive the UI. Picking a purchase option calls viewModel.purchase,
 * and paymentFinished then removes the payment sheet. Back first steps through the payment web
 * view's history and then finishes once one entry is left.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.ResourceIds
import com.garberen.android.model.Event
import com.garberen.android.model.GuestOption
import com.garberen.android.model.messagable.EventMessagable
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.android.util.toastNetworkError
import com.garberen.thefranklinjohnstongroup.R

class EventsActivity: BaseActivity(), OnEventClickListener {
    override val screenName = ""
    override val isTrackingEnabled = false

    /**
     * Lazy so the ViewModel is fetched only once the activity exists; fragments that ask with
     * requireActivity() get this same instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(EventViewModel::class.java) }
    private lateinit var eventCalendarId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        // A missing extra or one that is not a String is logged, and the activity finishes; return
        // stops observeData from running.
        eventCalendarId = intent?.extras?.get("md.extras.event_calendar_id") as? String ?: run {
            Logger.error("${javaClass.simpleName} started with invalid or missing extra md.extras.event_calendar_id")
            finish()
            return
        }

        // The event id is optional; when absent, null is passed as the target.
        observeData(eventCalendarId, intent?.extras?.getString("md.extras.event_id", null))
    }

    private fun observeData(eventCalendarId: String, targetEventId: String?) {
        // The bar shows only when isLoading is true; null or false hides it.
        viewModel.loading().observe(this, Observer { isLoading ->
            findViewById<ProgressBar>(ResourceIds.eventsLoading)
                .isVisible = isLoading == true
        })

        // Re-enables cancelling on the payment sheet, if one is present under
        // FRAG_TAG_EVENT_PAYMENT, after the error toast.
        viewModel.errorMessage().observe(this, Observer { message ->
            toastNetworkError(message)
            (supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT") as? PurchaseOptionsFragment)?.enablePaymentSheetCancel()
        })

        // The emitted value is not read; any emission removes the payment sheet if it is present.
        viewModel.paymentFinished().observe(this, Observer { finished ->
            supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT")?.let { fragment ->
                supportFragmentManager.beginTransaction().run {
                    remove(fragment)
                    commit()
                }
            }
        })

        viewModel.eventCalendar(eventCalendarId).observe(this, Observer { eventCalendar ->
            eventCalendar ?: return@Observer

            // if we've been told to open up a specific event, then navigate to its detail page once;
            // an event no longer in the calendar falls back to the list
            val event = eventCalendar.events.firstOrNull { it.id == targetEventId }
            // Opening the target only when the back stack is empty stops a later calendar emission
            // from pushing it again: the first emission sees a count of 0 and pushes details, and
            // the next sees 1 and does nothing. Returning also keeps the list from being added
            // under the details.
            if (event != null) {
                if (supportFragmentManager.backStackEntryCount == 0) showEvent(event)
                return@Observer
            }

            // by default, we show the list of events
            if (eventCalendar.isWeekly) {
                // Looking up by tag reuses a fragment the FragmentManager restored after
                // recreation; the isAdded check stops a repeat emission from adding it twice.
                val frag = supportFragmentManager.findFragmentByTag("FRAG_TAG_WEEKLY_EVENTS_LIST")
                    ?: WeeklyEventListFragment.newInstance(eventCalendarId)
                if (frag.isAdded) { return@Observer}
                supportFragmentManager.beginTransaction().run {
                    add(R.id.eventsContent, frag, "FRAG_TAG_WEEKLY_EVENTS_LIST")
                    addToBackStack("weekly_event_list")
                    commit()
                }
            }
            else {
                // Same reuse-by-tag and isAdded guard as the weekly branch, with the plain list's
                // tag and back stack name.
                val frag = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENTS_LIST")
                    ?: EventListFragment.newInstance(eventCalendarId)
                if (frag.isAdded) { return@Observer}
                supportFragmentManager.beginTransaction().run {
                    add(R.id.eventsContent, frag, "FRAG_TAG_EVENTS_LIST")
                    addToBackStack("event_list")
                    commit()
                }
            }
        })
    }

    private fun showEvent(event: Event) {
        // if the event requires payment to view, and we have a URL to display, show the
        // web view instead of showing an event detail page
        val eventPaymentUrl = event.paymentUrl
        // The web view is chosen only when payment is required and the URL is non-null and
        // non-empty; otherwise details open even for paid events.
        if (event.isPaymentRequired && !eventPaymentUrl.isNullOrEmpty()) {
            val frag = WebViewFragment.newInstance(
                eventPaymentUrl,
                "Event Payment Required Nonmember"
            )
            supportFragmentManager.beginTransaction().run {
                add(R.id.eventsContent, frag, "FRAG_TAG_EVENT_PAYMENT_REQUIRED")
                    .addToBackStack("event_payment_required")
                commit()
            }
        } else {
            // Details get the calendar id and the event id, not the Event object, so the fragment
            // is created from ids only.
            val frag = EventDetailsFragment.newInstance(
                eventCalendarId,
                event.id
            )
            supportFragmentManager.beginTransaction().run {
                add(R.id.eventsContent, frag, "FRAG_TAG_EVENT_DETAILS")
                addToBackStack("event_details")
                commit()
            }
        }
    }

    /**
     * The instructor line is formatted only when instructorName is non-null; otherwise null is
     * passed.
     */
    fun showPurchaseOptions(event: Event, guestOption: GuestOption?) {
        val args = PurchaseOptionsArguments(
            purchaseOptions = event.purchaseOptions,
            priceHeader = "Event Payment",
            priceHeaderRid = R.string.purchase_options_price_display_event,
            guestOptions = event.guestOptions,
            purchaseDescription = event.purchaseDescription,
            instructorName = event.instructorName?.let { getString(R.string.events_instructor, it) },
            guestAdditionalText = event.guestAdditionalText,
            buttonRid = R.string.bs_payment_button_rsvp
        )
        val frag = PurchaseOptionsFragment.newInstance(args).apply {
            // The callback lives only on this fragment instance; it passes the guestOption given
            // to this method along with the chosen purchase option.
            setSelectionCallback { purchaseOption ->
                viewModel.purchase(event, guestOption, purchaseOption)
            }
        }
        supportFragmentManager.beginTransaction().run {
            // This tag is what the errorMessage and paymentFinished observers look up.
            add(R.id.eventsContent, frag, "FRAG_TAG_EVENT_PAYMENT")
            addToBackStack("event_payment")
            commit()
        }
    }

    override fun onBackPressed() {
        val paymentFragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED") as? WebViewFragment
        // While the payment web view can go back, Back moves through its pages and no fragment is
        // popped.
        if (paymentFragment?.hasBackHistory() == true) {
            paymentFragment.goBack()
            return
        }

        // if the backstack is down to just the calendar list or event list, close the activity
        if (this.supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onEventClick(event: Event) {
        showEvent(event)
    }

    companion object Factory {
        /**
         * The extra keys match the ones onCreate reads; messagableId becomes the target event to
         * open.
         */
        fun eventIntent(context: Context, eventMessagable: EventMessagable) =
            Intent(context, EventsActivity::class.java)
                .putExtra("md.extras.event_calendar_id", eventMessagable.eventCalendarId)
                .putExtra("md.extras.event_id", eventMessagable.messagableId)

        /**
         * Without an event id, the activity opens to the list.
         */
        fun calendarIntent(context: Context, eventCalendarId: String): Intent {
            return Intent(context, EventsActivity::class.java).apply {
                putExtra("md.extras.event_calendar_id", eventCalendarId)
            }
        }
    }
}
