/*
 * Holds the events screen state for an activity: it loads one event calendar, sends reserve and
 * cancel calls, and keeps a local map of reserved flags by event id. Each request goes through
 * Retrofit's enqueue, and its callback writes into the private LiveData fields declared at the end
 * of the class or into the SingleLiveEvent channels above. eventCalendar returns a mediator that
 * re-emits the held calendar whenever that calendar or the reserved map changes. getEvent maps
 * over that mediator to rebuild a single Event with its local reserved flag applied.
 */
package com.garberen.android.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.events.EventsApi
import com.garberen.android.model.Event
import com.garberen.android.model.EventCalendar
import com.garberen.android.model.GuestOption
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventViewModel : ViewModel() {
  /**
   * Lazy, so EventsApi.create runs on the first rsvp, cancelRsvp or eventCalendar call.
   */
  private val api: EventsApi by lazy { EventsApi.create() }

  // Human-readable error messages.
  val errors = SingleLiveEvent<String>()

  // Human-readable errors related to reserve actions, if any
  val reserveErrors = SingleLiveEvent<String>()

  // Fired when a reservation succeeds
  val reserveSucceeded = SingleLiveEvent<Any>()
  /**
   * Returns the same object as reserveSucceeded, so observers of either name get the same
   * emission.
   */
  val rsvpSuccess: SingleLiveEvent<Any> get() = reserveSucceeded

  // Also fired when a reservation succeeds
  val reserveDone: SingleLiveEvent<Any> = SingleLiveEvent()
  /**
   * Exposes reserveDone as read-only LiveData, and errorMessage() does the same for reserveErrors.
   */
  fun paymentFinished(): LiveData<Any> = reserveDone
  fun errorMessage(): LiveData<String> = reserveErrors

  // Fires a reserve call
  fun rsvp(event: Event, guestOption: GuestOption? = null, purchaseOption: PurchaseOption? = null) {
    // A null guestOption or purchaseOption sends a null id to reserve.
    api.reserve(event.id, guestOption?.id, purchaseOption?.id)
        .enqueue(object : Callback<ApiResponse> {
          override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            if (response.isSuccessful) {
              // Set the map entry indicating this event has been reserved
              reservedOverrides.value = reservedOverrides.value.orEmpty() + mapOf(event.id to true)

              // On one success both channels fire, in this order.
              reserveSucceeded.value = Unit
              reserveDone.value = Unit
            } else {
              reserveErrors.value = response.errorMessage()
            }
          }

          override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
            reserveErrors.value = null
          }
        })
  }

  /**
   * Same request as rsvp, except that a purchase option is required.
   */
  fun purchase(event: Event, guestOption: GuestOption?, purchaseOption: PurchaseOption) = rsvp(event, guestOption, purchaseOption)

  fun cancelRsvp(event: Event) {
    api.cancel(event.id)
        .enqueue(object : Callback<ApiResponse> {
          override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            if (response.isSuccessful) {
              // Set the map entry indicating this event is no longer reserved
              reservedOverrides.value = reservedOverrides.value.orEmpty() + mapOf(event.id to false)
            } else {
              errors.value = response.errorMessage()
            }
          }

          override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
            errors.value = null
          }
        })
  }

  // Indicates whether the calendar request is loading.
  val loading: LiveData<Boolean>
    get() = loadingState
  fun loading(): LiveData<Boolean> = loadingState

  /**
   * The request is skipped when the held calendar already has this id. For example, with calendar
   * "a" held and "b" requested, loading turns true and a request goes out. Until "b" arrives, the
   * returned mediator ignores "a" because of the id check.
   */
  fun eventCalendar(eventCalendarId: String): LiveData<EventCalendar> {
    if (calendarState.value?.id != eventCalendarId) {
      loadingState.value = true
      api.calendar(eventCalendarId).enqueue(object : Callback<EventsApi.EventCalendarResponse> {
        override fun onResponse(
            call: Call<EventsApi.EventCalendarResponse>,
            response: Response<EventsApi.EventCalendarResponse>
        ) {
          // Loading is cleared before the outcome is checked, so every result ends it.
          loadingState.value = false
          val calendar = response.body()?.calendar
          // A 2xx response with no body or no calendar also goes to errors.
          if (response.isSuccessful && calendar != null) {
            calendarState.value = calendar
          } else {
            errors.value = response.errorMessage()
          }
        }

        override fun onFailure(call: Call<EventsApi.EventCalendarResponse>, t: Throwable) {
          loadingState.value = false
          errors.value = null
        }
      })
    }

    // MediatorLiveData combines multiple LiveData objects; a held calendar of another id is not passed on
    return MediatorLiveData<EventCalendar>().apply {
      addSource(calendarState) {
        if (it?.id == eventCalendarId) value = it
      }
      // Re-emits the same calendar object so that observers, such as getEvent's map, recompute
      // reserved flags after rsvp or cancelRsvp.
      addSource(reservedOverrides) {
        calendarState.value?.takeIf { it.id == eventCalendarId }?.let { value = it }
      }
    }
  }

  /**
   * Each call builds a new mediator through eventCalendar and may start a request.
   */
  fun getEvent(eventId: String, eventCalendarId: String): LiveData<Event?> {
    val calendarLiveData = eventCalendar(eventCalendarId)

    return Transformations.map(calendarLiveData) { calendar ->
      calendar?.events?.firstOrNull { it.id == eventId }?.run {
        // A local override wins over the server flag. An event with reserved=false and overrides
        // {id=true} yields a copy with reserved=true. With no entry, the server value stays.
        copy(reserved = reservedOverrides.value?.get(eventId) ?: reserved)
      }
    }
  }

  /**
   * Starts false so observers see "not loading" before any request.
   */
  private val loadingState = MutableLiveData<Boolean>().apply { value = false }

  private val calendarState = MutableLiveData<EventCalendar>()

  /**
   * Starts empty so the mediator's second source holds a value from the start.
   */
  private val reservedOverrides = MutableLiveData<Map<String, Boolean>>().apply { value = emptyMap() }
}
