/*
 * Shows one event's details and handles RSVP, RSVP cancellation and add-to-calendar for it.
 * onCreate reads the calendar id and event id from the arguments that newInstance writes.
 * onActivityCreated observes the activity-scoped EventViewModel; each time the event is emitted,
 * it rebinds the views and rebuilds the three action lambdas from that event. The click listeners
 * set in onViewCreated only invoke those lambdas, so the RSVP and calendar buttons do nothing
 * before the first emission. An RSVP may pass through an agreement dialog and then a guest-options
 * sheet before rsvp either opens purchase options or sends the request.
 */
package com.garberen.android.ui.events

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.AppFlags
import com.garberen.android.analytics.Analytics
import com.garberen.android.model.Event
import com.garberen.android.model.GuestOption
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.loadImage
import com.garberen.android.util.setTextOrHide
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.fragment_event_details.view.*

/**
 * Event Details
 */

class EventDetailsFragment : BaseFragment() {

    private lateinit var eventCalendarId: String
    private lateinit var eventId: String
    override val title = "Event Details"
    // These are reassigned on every event emission, so each click acts on the most recently bound
    // Event; they stay null until then.
    private var rsvpAction: (() -> Unit)? = null
    private var confirmCancelAction: (() -> Unit)? = null
    private var addToCalendarAction: (() -> Unit)? = null

    // Built and shown the first time it is needed
    private val cancelDialog by lazy {
        // The positive button reads confirmCancelAction when it is tapped, not when the dialog is
        // built, so it always cancels the RSVP for the event bound last.
        MaterialDialog(requireContext()).show {
            message(R.string.events_dialog_content_confirm_cancel)
            positiveButton(R.string.yes) {
                confirmCancelAction?.invoke()
            }
            negativeButton(R.string.no)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to the activity, so its LiveData is shared with other fragments
        // of the same activity.
        val viewModel = ViewModelProviders.of(requireActivity())[EventViewModel::class.java]

        viewModel.rsvpSuccess.observe(
            this,
            Observer<Any> {
                MaterialDialog(requireContext()).show {
                    title(R.string.events_dialog_rsvp_success_title)
                    message(R.string.events_dialog_rsvp_success_content)
                    positiveButton(R.string.ok)
                }
                // The completion flag is recorded after the success dialog is shown, on each
                // rsvpSuccess emission.
                AppFlags.markRsvpCompleted(true)
            }
        )

        viewModel.errors.observe(this,
            Observer<String> {
                toast(it)
                // This re-enables the button that rsvp disabled before sending the request, so the
                // user can try again after an error.
                view?.eventDetailsRsvpButton?.isEnabled = true
            }
        )

        viewModel.getEvent(eventId, eventCalendarId).observe(this, Observer { event ->
            event ?: return@Observer
            bindEventDetails(event)

            rsvpAction = {
                if (view != null) {
                    // requiresAgreement is nullable, and only an explicit true shows the agreement
                    // dialog; null and false both go straight to the guest step.
                    if (event.requiresAgreement == true) {
                        MaterialDialog(activity!!).show {
                            message(text = event.agreementText)
                            positiveButton(R.string.complete) {
                                showGuestOptionsOrRsvp(event, viewModel)
                            }
                            negativeButton(R.string.cancel)
                        }
                    } else {
                        showGuestOptionsOrRsvp(event, viewModel)
                    }
                }
            }

            confirmCancelAction = {
                viewModel.cancelRsvp(event)
            }

            addToCalendarAction = {
                launchCalendarEdit(event)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if an id is missing. If arguments is null, both lateinit ids stay
            // unset and the getEvent call in onActivityCreated fails, so the fragment must be
            // created through newInstance.
            eventCalendarId = it.getString("event_calendar_id")!!
            eventId = it.getString("event_id")!!
            Analytics.trackEventViewed(eventId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.eventDetailsBackButton.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                activity?.onBackPressed()
            }
        })

        view.eventDetailsRsvpButton.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                rsvpAction?.invoke()
            }
        })

        view.eventDetailsCancelButton.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                cancelDialog.show()
            }
        })

        view.eventDetailsAddToCalendarButton.setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                addToCalendarAction?.invoke()
            }
        })
    }

    private fun launchCalendarEdit(event: Event) {
        val eventIntent = Intent(Intent.ACTION_EDIT)
        // This MIME type targets the calendar app's event editor, which is opened prefilled and
        // not as an all-day event; the user still has to save it there.
        eventIntent.type = "vnd.android.cursor.item/event"
        eventIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
        eventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime.time)
        eventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime.time)
        eventIntent.putExtra(CalendarContract.Events.TITLE, event.name)
        eventIntent.putExtra(CalendarContract.Events.DESCRIPTION, event.description)
        eventIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)
        ContextCompat.startActivity(requireContext(), eventIntent, null)
        Analytics.trackEventAddedToCalendar(event)
    }

    private fun showGuestOptionsOrRsvp(event: Event, viewModel: EventViewModel) {
        // A null maxGuests means the event takes no guests, so the RSVP is sent with no
        // GuestOption.
        if (event.maxGuests == null) {
            rsvp(viewModel, event, null)
        } else {
            val dialog = GuestOptionsBottomSheetDialogFragment.newInstance(event.guestOptions, event.guestAdditionalText)
            childFragmentManager.beginTransaction().apply {
                add(dialog, "guest_options_dialog")
                // The listener is attached only once the add transaction has committed; picking an
                // option sends the RSVP with that option and closes the sheet.
                runOnCommit {
                    dialog.listener = { guestOption: GuestOption ->
                        rsvp(viewModel, event, guestOption)
                        dialog.dismiss()
                    }
                }
                commit()
            }
        }
    }

    private fun bindEventDetails(event: Event) {
        val view = view ?: return

        // The button is re-enabled on every bind so that a fresh emission restores it after an
        // RSVP; the noRsvpNeeded check at the end can disable it again.
        view.eventDetailsRsvpButton.isEnabled = true

        view.eventDetailsImage.loadImage(event.imageUrl)

        view.eventDetailsName.text = event.name

        view.eventDetailsSpotsLeft.setTextOrHide(event.spotsLeft)

        // Exactly one of the RSVP and cancel groups is visible, depending on isRsvped.
        view.eventDetailsRsvpGroup.visibility = if (!event.isRsvped) View.VISIBLE else View.GONE

        view.eventDetailsCancelGroup.visibility = if (event.isRsvped) View.VISIBLE else View.GONE

        view.eventDetailsDateDisplay.text = event.dateDisplay

        view.eventDetailsTimeDisplay.text = event.timeDisplay

        view.eventDetailsLocation.setTextOrHide(event.location)

        // With no instructor, instructorText is null and is passed to setTextOrHide as null.
        val instructorText = event.instructor?.let { getString(R.string.events_instructor, it) }
        view.eventDetailsInstructor.setTextOrHide(instructorText)

        view.eventDetailsPaymentRequiredGroup.visibility = if (event.paymentRequired) View.VISIBLE else View.GONE

        view.eventDetailsDescription.setHtml(event.description, null)

        val disclaimerText = event.disclaimer
        // A null disclaimer is passed to setHtml as an empty string.
        view.eventDetailsDisclaimer.setHtml(disclaimerText ?: "", null)

        view.eventDetailsMindbodyLogo.visibility = if (event.isMindbody) View.VISIBLE else View.GONE

        // noRsvpNeeded is nullable, and only true disables the button and changes its label.
        if (event.noRsvpNeeded == true) {
            view.eventDetailsRsvpButton.isEnabled = false
            view.eventDetailsRsvpButton.text = getString(R.string.events_button_no_rsvp_needed)
        }
    }

    private fun rsvp(viewModel: EventViewModel, event: Event, guestOption: GuestOption?) {
        // Mindbody events that require a purchase go to the purchase flow instead of an RSVP; the
        // button stays enabled because no request is pending.
        if (event.isMindbody && event.requiresPurchase) {
            view?.eventDetailsRsvpButton?.isEnabled = true
            // Instead of RSVP-ing, show Purchase Options
            val activity = requireActivity() as EventsActivity
            activity.showPurchaseOptions(event, guestOption)
        } else {
            // The button stays disabled until the errors observer or a new event emission enables
            // it again.
            view?.eventDetailsRsvpButton?.isEnabled = false
            // Actually RSVP for the event
            viewModel.rsvp(event, guestOption)
        }
    }

    companion object {
        /**
         * The argument keys here must match the keys that onCreate reads.
         */
        fun newInstance(eventCalendarId: String, eventId: String) = EventDetailsFragment().apply {
            arguments = Bundle().apply {
                putString("event_calendar_id", eventCalendarId)
                putString("event_id", eventId)
            }
        }
    }
}
